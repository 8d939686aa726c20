/*
 * Manual round trip that downloads one file into a DownloadBean, passes its stream, length and
 * name straight to UploadFile, and prints the server reply.
 */
package net.quavanex.util.http;

import java.io.IOException;

import org.apache.commons.httpclient.HttpException;

public class TestMain {

    public static void main(String[] args) throws HttpException, IOException, HttpDowloadFile {
        DownloadFile downloadFile = new DownloadFile();
        DownloadBean bean = downloadFile.downloadFile("http://192.168.0.127:8088/servlet/file.BeforeDownload?fileId=1640136");
        UploadFile uploadFile = new UploadFile();
        // getFileLength comes from Content-Length and is -1 when that header is missing, in which
        // case uploadFile first buffers the stream to a temp file.
        System.out.println(uploadFile.uploadFile("http://192.168.0.127:8088/file/simpleFileUpload.jsp?fileserver=263977", bean.getFileLength(), bean.getFileName(),
                bean.getInput(), null));
    }

}
