/*
 * Splits text on a regex into a list of integers.
 */
package hz.dtable.util;

import java.util.ArrayList;
import java.util.List;

public class Collections {
	/**
	 * 将文本按正则分隔为整数列表,空白的部分跳过
	 */
	public static List<Integer> stringToIntList(String text, String regex) {
		List<Integer> list = new ArrayList<Integer>();
		for (String piece : text.split(regex)) {
			// Blank pieces are skipped, so "1, ,2" split on "," gives [1, 2]; a non-numeric piece
			// throws NumberFormatException.
			if (piece.trim().length() > 0) {
				list.add(Integer.valueOf(piece.trim()));
			}
		}
		return list;
	}
}
