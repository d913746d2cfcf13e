package com.prirolor.xsubs.general;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;

import org.xml.sax.XMLReader;

import java.util.ArrayDeque;

/**
 * The tags of the forum's posts that Html.fromHtml leaves to a TagHandler: the lists that the
 * [list], [list=1] and [*] BBCode make (a bullet or the item's number before each item) and struck
 * text.
 */
public class HtmlTagHandler implements Html.TagHandler {

    // One entry per open list: -1 for a bulleted list, else the number of the last item.
    private final ArrayDeque<Integer> lists = new ArrayDeque<>();

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xml_reader) {
        tag = tag.toLowerCase();
        if (tag.equals("ul") || tag.equals("ol")) {
            if (opening) {
                lists.push(tag.equals("ul") ? -1 : 0);
            } else if (!lists.isEmpty()) {
                lists.pop();
            }
            new_line(output);
        } else if (tag.equals("li") && opening) {
            new_line(output);
            int number = lists.isEmpty() ? -1 : lists.peek();
            if (number < 0) {
                output.append("• ");
            } else {
                lists.pop();
                lists.push(number + 1);
                output.append(String.valueOf(number + 1)).append(". ");
            }
        } else if (tag.equals("strike") || tag.equals("s") || tag.equals("del")) {
            span(opening, output, new StrikethroughSpan());
        }
    }

    private static void new_line(Editable output) {
        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
            output.append('\n');
        }
    }

    /**
     * Marks the start of the tag with the span object, and at its end stretches that mark over
     * the text in between.
     */
    private static void span(boolean opening, Editable output, Object span) {
        int length = output.length();
        if (opening) {
            output.setSpan(span, length, length, Spanned.SPAN_MARK_MARK);
            return;
        }
        Object[] marks = output.getSpans(0, length, span.getClass());
        for (int i = marks.length - 1; i >= 0; i--) {
            if (output.getSpanFlags(marks[i]) == Spanned.SPAN_MARK_MARK) {
                int start = output.getSpanStart(marks[i]);
                output.removeSpan(marks[i]);
                if (start != length) {
                    output.setSpan(span, start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                return;
            }
        }
    }
}
