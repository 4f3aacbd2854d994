package com.welneto.maomaomerchant.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public final class StringUtils {

	private static final HanyuPinyinOutputFormat PINYIN_FORMAT = new HanyuPinyinOutputFormat();

	static {
		PINYIN_FORMAT.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		PINYIN_FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	/**
	 * The key a name sorts and is indexed by: Chinese characters become their upper-case pinyin,
	 * other letters are upper-cased, so its first character is the name's A-Z index letter. An
	 * empty name gives "#".
	 */
	public static String toSortKey(String name) {
		if (Utils.isEmpty(name)) {
			return "#";
		}
		StringBuilder key = new StringBuilder();
		for (char c : name.toCharArray()) {
			String[] pinyin = null;
			try {
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, PINYIN_FORMAT);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				pinyin = null;
			}
			key.append(pinyin != null && pinyin.length > 0 ? pinyin[0] : String.valueOf(Character.toUpperCase(c)));
		}
		return key.toString();
	}
}
