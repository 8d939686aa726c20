/*
 * Module name constants. When one is passed as the module to HzConfig, it becomes the directory
 * name in root/hz/<module>/config.
 */
package net.quavanex.util.cfg;

public class Module {
	public static final String DOC_MANAGER = "doc";
	public static final String PROJECT_MANAGER = "project";
	public static final String CBDESIGN_MANAGER = "cbdesign";
	public static final String FILESERVER_MANAGER = "fileserver";
	public static final String RS_MANAGER = "rs";
	public static final String JY_MANAGER = "jy";
	public static final String SYS_MANAGER = "sys";

}
