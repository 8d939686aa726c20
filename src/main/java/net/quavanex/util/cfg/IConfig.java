/*
 * Contract for a key/value configuration source. HzConfigImpl and HzDbConfigImpl back it with an
 * in-memory Properties.
 */
package net.quavanex.util.cfg;

import java.util.Map;
import java.util.Set;

public interface IConfig {
	String getValue(String key);

	void setValue(String key, String value);

	void save() throws Exception;

	Set<Map.Entry<Object, Object>> entrySet();

}
