/*
 * Builds the release-note data shown to the user as a list of groups. Each group pairs a fixed
 * title with ChangeLogBean entries whose text comes from string resources read through the given
 * Context. Every call creates new lists and reads the strings again, so the entry text follows the
 * current locale, while the group titles are literals that stay the same in any language.
 */
package com.ellevio.mobilebanksina.utils;

import android.content.Context;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.model.ChangeLogBean;
import com.ellevio.mobilebanksina.model.ChangeLogNewBean;

import java.util.ArrayList;

public final class ChangeLogs {
    //region Public Methods
    public static ArrayList<ChangeLogNewBean> buildChangeLogs(Context context) {
        // Display order comes only from the add calls at the end: the group built first is added
        // first, so the returned list runs from the newest title down to the oldest.
        ArrayList<ChangeLogNewBean> changeLogsList = new ArrayList<>();

        // Entries keep the order they are added in, which is not the numeric order of the resource
        // names (the fourth group goes 114, 121, 118, 115), so moving a line changes what the user
        // reads.
        ArrayList<ChangeLogBean> changeLogs = new ArrayList<>();
        changeLogs.add(new ChangeLogBean(context.getString(R.string.change_log132)));
        changeLogs.add(new ChangeLogBean(context.getString(R.string.change_log133)));
        changeLogs.add(new ChangeLogBean(context.getString(R.string.change_log134)));
        changeLogs.add(new ChangeLogBean(context.getString(R.string.change_log135)));
        changeLogs.add(new ChangeLogBean(context.getString(R.string.change_log136)));
        // change_log18 ends this group and each of the other three, so the same text closes every
        // section; a new group must add it as its last entry to look the same.
        changeLogs.add(new ChangeLogBean(context.getString(R.string.change_log18)));

        // The title is a literal rather than a resource, so getString is not involved and it is
        // not translated.
        ChangeLogNewBean changeLogNewBeanNew = new ChangeLogNewBean("تغییرات نسخه 8.4.0", changeLogs);

        ArrayList<ChangeLogBean> wsPayChangeLogsOld = new ArrayList<>();
        wsPayChangeLogsOld.add(new ChangeLogBean(context.getString(R.string.change_log127)));
        wsPayChangeLogsOld.add(new ChangeLogBean(context.getString(R.string.change_log128)));
        wsPayChangeLogsOld.add(new ChangeLogBean(context.getString(R.string.change_log129)));
        wsPayChangeLogsOld.add(new ChangeLogBean(context.getString(R.string.change_log130)));
        wsPayChangeLogsOld.add(new ChangeLogBean(context.getString(R.string.change_log125)));
        wsPayChangeLogsOld.add(new ChangeLogBean(context.getString(R.string.change_log126)));
        wsPayChangeLogsOld.add(new ChangeLogBean(context.getString(R.string.change_log131)));
        wsPayChangeLogsOld.add(new ChangeLogBean(context.getString(R.string.change_log18)));

        ChangeLogNewBean changeLogNewBeanOld = new ChangeLogNewBean("تغییرات نسخه 8.3.0", wsPayChangeLogsOld);

        ArrayList<ChangeLogBean> payaChangeLogsOld = new ArrayList<>();
        payaChangeLogsOld.add(new ChangeLogBean(context.getString(R.string.change_log123)));
        payaChangeLogsOld.add(new ChangeLogBean(context.getString(R.string.change_log124)));
        payaChangeLogsOld.add(new ChangeLogBean(context.getString(R.string.change_log18)));

        ChangeLogNewBean changeLogNewBeanTwoOld = new ChangeLogNewBean("تغییرات نسخه 8.2.0", payaChangeLogsOld);

        ArrayList<ChangeLogBean> wsPayChangeLogs = new ArrayList<>();
        wsPayChangeLogs.add(new ChangeLogBean(context.getString(R.string.change_log114)));
        wsPayChangeLogs.add(new ChangeLogBean(context.getString(R.string.change_log121)));
        wsPayChangeLogs.add(new ChangeLogBean(context.getString(R.string.change_log118)));
        wsPayChangeLogs.add(new ChangeLogBean(context.getString(R.string.change_log115)));
        wsPayChangeLogs.add(new ChangeLogBean(context.getString(R.string.change_log116)));
        wsPayChangeLogs.add(new ChangeLogBean(context.getString(R.string.change_log117)));
        wsPayChangeLogs.add(new ChangeLogBean(context.getString(R.string.change_log119)));
        wsPayChangeLogs.add(new ChangeLogBean(context.getString(R.string.change_log122)));
        wsPayChangeLogs.add(new ChangeLogBean(context.getString(R.string.change_log120)));
        wsPayChangeLogs.add(new ChangeLogBean(context.getString(R.string.change_log18)));

        ChangeLogNewBean changeLogNewBeanThreeOld = new ChangeLogNewBean("تغییرات نسخه 8.1.0", wsPayChangeLogs);

        changeLogsList.add(changeLogNewBeanNew);
        changeLogsList.add(changeLogNewBeanOld);
        changeLogsList.add(changeLogNewBeanTwoOld);
        changeLogsList.add(changeLogNewBeanThreeOld);

        return changeLogsList;
    }
    //endregion
}
