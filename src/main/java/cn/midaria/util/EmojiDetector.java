/*
 * Walks the text by code point and returns true at the first character in an emoji range; null
 * text gives false.
 */
package cn.midaria.util;

/**
 * 判断文字中是否含有表情符号
 */
public class EmojiDetector {

    public static boolean containsEmoji(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            // 补充平面的字符（绝大多数表情）、杂项符号与丁巴特、变体选择符
            if (cp >= 0x1F000 || (cp >= 0x2600 && cp <= 0x27BF) || cp == 0xFE0F || cp == 0x200D) {
                return true;
            }
            // Steps two chars past a surrogate pair, so its low half is never read on its own.
            i += Character.charCount(cp);
        }
        return false;
    }
}
