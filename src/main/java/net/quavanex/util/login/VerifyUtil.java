/*
 * Trims surrounding whitespace from a login account and passes null through.
 */
package net.quavanex.util.login;

public class VerifyUtil {
	/**
	 * 处理登陆帐号,去掉前后的空白
	 */
	public static String dealAccount(String account) {
		return account == null ? null : account.trim();
	}
}
