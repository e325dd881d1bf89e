/*
 * Orders SortModel entries by the pinyin spelling of their names, obtained through
 * CharacterParser, and places entries whose sort letter is "#" after all others.
 */
package com.dorlaria.contact.utils;

import com.dorlaria.contact.beans.SortModel;

import java.util.Comparator;

/**
 * 按拼音排序，"#" 排在最后
 */
public class PinyinComparator implements Comparator<SortModel> {

    private CharacterParser characterParser = new CharacterParser();

    @Override
    public int compare(SortModel o1, SortModel o2) {
        String letter1 = characterParser.getSortLetter(o1.getName());
        String letter2 = characterParser.getSortLetter(o2.getName());
        // Applies only when exactly one side is "#": "#" against "A" returns 1, so "#" sorts last.
        // Two "#" entries fall through to the spelling comparison.
        if (!letter1.equals(letter2) && (letter1.equals("#") || letter2.equals("#"))) {
            return letter1.equals("#") ? 1 : -1;
        }
        return characterParser.getSelling(o1.getName()).compareTo(characterParser.getSelling(o2.getName()));
    }
}
