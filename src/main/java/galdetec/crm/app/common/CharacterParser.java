/*
 * Turns Chinese text into lowercase, toneless pinyin through pinyin4j. It uses one shared format,
 * set up once in the private constructor of an eagerly created singleton.
 */
package galdetec.crm.app.common;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音(由pinyin4j完成)
 */
public class CharacterParser {

	private static CharacterParser characterParser = new CharacterParser();
	private HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private CharacterParser() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as v, so 吕 becomes "lv".
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static CharacterParser getInstance() {
		return characterParser;
	}

	/**
	 * 词组转拼音：汉字取第一个读音，其它字符原样保留，如"张san" -> "zhangsan"
	 */
	public String getSelling(String chs) {
		StringBuilder buffer = new StringBuilder();
		// chs must be non-null; empty input gives an empty string.
		for (char c : chs.toCharArray()) {
			String[] pinyin = null;
			try {
				// Returns null for characters that are not Chinese, and the check below then keeps
				// such a character as is. A character with several readings takes the first one
				// listed, so "李A1" gives "liA1".
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			if (pinyin != null && pinyin.length > 0)
				buffer.append(pinyin[0]);
			else
				buffer.append(c);
		}
		return buffer.toString();
	}
}
