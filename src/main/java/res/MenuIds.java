/*
 * Names the resource ids of five menus as constants, so callers can inflate menus without
 * referring to R directly.
 */
package res;

import com.talmelio.bongcrossword.R;

public abstract class MenuIds {

    public static final int crossChapterHome = R.menu.cross_chapter_home;
    public static final int interviewEdit    = R.menu.interview_edit;
    public static final int meritMenu        = R.menu.merit_menu;
    public static final int pageMenu         = R.menu.page_menu;
    public static final int playMenu         = R.menu.play_menu;

}
