/*
 * Names layout resource ids for the screens, one field per layout file with none shared, so
 * renaming a layout file means updating its field here. Field names follow three spellings, upper
 * case, camelCase and snake_case, so search by the layout file name rather than by pattern.
 */
package app.res.ids;

import com.talmelio.bongcrossword.R;

public abstract class LayoutIds {

    /**
     * Upper-case names like these two are still ordinary int fields, spelled differently only.
     */
    public static final int ACTIVITY_INTERVIEW_DISPLAY = R.layout.activity_interview_display;
    public static final int ITEM_INTERVIEW             = R.layout.item_interview;
    /**
     * Activity layouts follow, each name matching its file name with the activity_ prefix turned
     * into camelCase.
     */
    public static final int activityAnswer             = R.layout.activity_answer;
    public static final int activityAnswerDisplay      = R.layout.activity_answer_display;
    public static final int activityCrossChapterHome   = R.layout.activity_cross_chapter_home;
    public static final int activityCrossChapterList   = R.layout.activity_cross_chapter_list;
    public static final int activityCrossPreview       = R.layout.activity_cross_preview;
    public static final int activityCrossViewer        = R.layout.activity_cross_viewer;
    public static final int activityEditProfile        = R.layout.activity_edit_profile;
    public static final int activityInterviewEdit      = R.layout.activity_interview_edit;
    public static final int activityPlay               = R.layout.activity_play;
    public static final int activityTodaysGame         = R.layout.activity_todays_game;
    public static final int activityYesterdayAnswer    = R.layout.activity_yesterday_answer;
    /**
     * Snake case here keeps the file name as written.
     */
    public static final int activity_landing           = R.layout.activity_landing;
    public static final int brabeliaTransaction        = R.layout.brabelia_transaction;
    public static final int clueRow                    = R.layout.clue_row;
    public static final int commentViewer              = R.layout.comment_viewer;
    public static final int createAccount              = R.layout.create_account;
    public static final int createCrossList            = R.layout.create_cross_list;
    /**
     * Dialog layouts: dialogExit, dialogMessage and dialogRating in camelCase, dialog_notif_time
     * in snake case.
     */
    public static final int dialogExit                 = R.layout.dialog_exit;
    public static final int dialogMessage              = R.layout.dialog_message;
    public static final int dialogRating               = R.layout.dialog_rating;
    public static final int dialog_notif_time          = R.layout.dialog_notif_time;
    /**
     * Fragment layouts; fragment_purchase keeps its snake case.
     */
    public static final int fragmentQuestion           = R.layout.fragment_question;
    public static final int fragmentTodayPuzzle        = R.layout.fragment_today_puzzle;
    public static final int fragmentYesterdaySolution  = R.layout.fragment_yesterday_solution;
    public static final int fragment_purchase          = R.layout.fragment_purchase;
    public static final int gridCell                   = R.layout.grid_cell;
    public static final int help                       = R.layout.help;
    /**
     * The item-prefixed layouts, alongside ITEM_INTERVIEW above.
     */
    public static final int itemGameSession            = R.layout.item_game_session;
    public static final int itemSnapshotPreview        = R.layout.item_snapshot_preview;
    public static final int itemUserRate               = R.layout.item_user_rate;
    public static final int kabochIntroDialog          = R.layout.kaboch_intro_dialog;
    public static final int meritList                  = R.layout.merit_list;
    public static final int message                    = R.layout.message;
    public static final int placesDialog               = R.layout.places_dialog;
    public static final int profile                    = R.layout.profile;
    public static final int purchase                   = R.layout.purchase;
    public static final int purchaseDialogLayout       = R.layout.purchase_dialog_layout;
    /**
     * sheet_menu keeps its snake case.
     */
    public static final int sheet_menu                 = R.layout.sheet_menu;
    public static final int uttoronHomeLayout          = R.layout.uttoron_home_layout;

}
