/*
 * Chooses one Rtx implementation from the useRtx configuration entry and caches it for the life of
 * the class. Later calls return the same object whatever the configuration says by then.
 */
package hz.integration.devin.rtx;

import net.msq.file.dbo.C3p0Config;

/**
 * 取得Rtx对象工厂类
 * 
 * 依据配置项的设置,返回采用的apirtx对象
 * 
 *
 */
public class RtxFactory {

	private static volatile Rtx rtx = null;
	private static Object lock = new Object();

	/**
	 * When isUseRtx is true, the useRtx values "2", "3", "5", "6", "7" and "8" each select one
	 * implementation, and any other value gives Rtx2009. When it is false, WithOutRtx is used. The
	 * lock together with the volatile field ensures concurrent first calls build only one
	 * instance.
	 */
	public static Rtx getRtx() {
		if (rtx == null) {
			synchronized (lock) {
				if (rtx == null) {
					C3p0Config config = C3p0Config.getInstance();
					if (config.isUseRtx()) {
						if (("2".equalsIgnoreCase(config.getProperty("useRtx")))) {
							rtx = new Rxt2009WithPerson();
						} else if (("3".equalsIgnoreCase(config.getProperty("useRtx")))) {
							System.out
									.println("选择采用替换部门id的Rtx版本");
							rtx = new Rtx2009UseNewDepId();
						} else if (("5".equalsIgnoreCase(config.getProperty("useRtx")))) {
							System.out
									.println("采用http代理版本rtx");
							rtx = new HttpProxyRtx();
						}	else if (("6".equalsIgnoreCase(config.getProperty("useRtx")))) {
							System.out
									.println("采用示例客户特制版本 rtx");
							rtx = new RtxJX4Y();
						}else if (("7".equalsIgnoreCase(config.getProperty("useRtx")))) {
							System.out
									.println("采用http代理版本rtx 且部门替换");
							rtx = new HttpProxyUseNewDepIdRtx();
						}else if (("8".equalsIgnoreCase(config.getProperty("useRtx")))) {
							System.out
									.println("采用http代理版本rtx 且 不进行人员同步");
							rtx = new HttpProxyRtxWithPerson();
						}   
						else {
							System.out
									.println("采用默认的RTX配置项");
							rtx = new Rtx2009();
						}
					} else {
						System.out
								.println("配置文件未找到与rtx 相关的配置 pims中的 useRtx 项目");
						rtx = new WithOutRtx();
					}
				}
			}
		}
		return rtx;
	}

}
