/*
 * Turns speech-recognition results into a command id by exact lookup in a fixed table. The single
 * shared instance builds the table once: each WordProcessorBean pairs one command string with the
 * spellings and mishearings the recognizer may return for it. matchCommandId walks the caller's
 * VoiceCommandBean list in order. For each one it finds the table entry with the same command
 * string and compares every recognized text against that entry's words. It returns the first
 * matching bean's id. Matching is plain string equality, so a word only counts if it appears
 * exactly as listed.
 */
package com.ellevio.mobilebanksina.utils;

import com.ellevio.mobilebanksina.model.VoiceCommandBean;
import com.ellevio.mobilebanksina.model.WordProcessorBean;

import java.util.ArrayList;
import java.util.List;

public class CommandMatcher {

    /**
     * Created lazily by getInstance and reused for every later call, so the constructor runs at
     * most once.
     */
    private static CommandMatcher instance;
    /**
     * Filled only in the constructor and only read afterwards. Its order decides which entries are
     * checked first for a given voice command.
     */
    private List<WordProcessorBean> processors;

    // Each command with the words speech recognition may return for it
    private CommandMatcher() {
        processors = new ArrayList<>();
        processors.add(
                new WordProcessorBean("درباره",
                        new String[]{"درباره", "در باره", "درباره ی", "در بار ه"}));
        processors.add(
                new WordProcessorBean("تغییرات",
                        new String[]{"تغییرات", "تغیرات"}));
        processors.add(
                new WordProcessorBean("شعب",
                        new String[]{"شعب", "شعر"}));
        processors.add(
                new WordProcessorBean("راهنما",
                        new String[]{"راهنما"}));
        processors.add(
                new WordProcessorBean("ورود",
                        new String[]{"ورود", "سرود", "زرود", "درود", "زورو"}));
        processors.add(
                new WordProcessorBean("پیشخوان",
                        new String[]{"پیشخوان", "پیش خوان"}));
        processors.add(
                new WordProcessorBean("سوابق تراکنش ها",
                        new String[]{"سوابق تراکنش ها", "سوابق", " سوابق تراکنش"}));
        processors.add(
                new WordProcessorBean("پرونده های اعتباری",
                        new String[]{"پرونده های اعتباری", "پرونده\u200cهای اعتباری"}));
        processors.add(
                new WordProcessorBean("انتقال وجه",
                        new String[]{"انتقال وجه"}));
        processors.add(
                new WordProcessorBean("انتقال وجه شناسه دار",
                        new String[]{"انتقال وجه شناسه دار", "انتقال وجه به شناسه دار", "شناسه دار"}));
        processors.add(
                new WordProcessorBean("انتقال وجه آنی",
                        new String[]{"انتقال وجه آنی هال", "انتقال وجه آنی پول", "انتقال وجه آنی", "انتقال وجه آنی پل", "انتقال وجه آنی پی", "آنی", "آنی رو", "هانی", "آنمی", "آن ای", "پل", "هل"}));
        processors.add(
                new WordProcessorBean("انتقال وجه مستمر",
                        new String[]{"انتقال وجه مستمر", "مستمر", "مجتمع", "مستند", "مستمر", "استاد", "استاندار", "استار", "استان", "مستان", "مستمری", "مستند", "مستمع", "مستمری بگیر", "انتقال وجه مستمر است", "انتقال وجه استان است", "انتقال وجه از استان است", "انتقال وجه مستقیم", "انتقال وجه مستانه", "انتقال وجه مستند", "مستمر عادی", "عادی مستمر"}));
        processors.add(
                new WordProcessorBean("پایا مستمر",
                        new String[]{"پایا مستمر", "پایا و مستمر", "پایایی مستمر", "پایان مستمر", "آیا مستمر"}));
        processors.add(
                new WordProcessorBean("خرید شارژ",
                        new String[]{"خرید شارژ", "شارژ"}));
        processors.add(
                new WordProcessorBean("خرید بسته اینترنت",
                        new String[]{"خرید بسته اینترنت", "اینترنت", "خرید بسته", "خرید اینترنت", "خرید بسته شد"}));
        processors.add(
                new WordProcessorBean("قبض",
                        new String[]{"قبض", "قبر", "قدس", "قبوض", " قبض گاز", "قرمز", "قبول", "باب اول", "بوبول", "بابول", "ابول"}));
        processors.add(
                new WordProcessorBean("تسهیلات",
                        new String[]{"تسهیلات", "تحصیلات"}));
        processors.add(
                new WordProcessorBean("چک",
                        new String[]{"چک", "کیک", "کک", "تک", "جک", " چک ها", "چکها", "چکه ها", "جک ها", "چک\u200cها", "چکه ها", "کیک", "چک چک", "جک", "کیک ها", "چکا"}));
        processors.add(
                new WordProcessorBean("سپرده",
                        new String[]{"سپرده", "سپرده ها", "سپرد ه", "پرده", "سه پرده", "ستوده", "سپرد ها", "سپرده\u200cها", "سپر \u06f1\u06f0", "سپرده شد"}));
        processors.add(
                new WordProcessorBean("کارت ها",
                        new String[]{"کارت ها", "کارت", "کارت ها", "کارتها", "کارتون ها", "کارت ها", "کارت", "تارت", "کار ت", "پارت", "کارت\u200cها"}));
        processors.add(
                new WordProcessorBean("کارپوشه",
                        new String[]{"کارپوشه", "کار پوشه", "کارپوش", "کار پوش", "کامپوش", "کارپیشه", " کار پوشه ای", "پاپوش"}));
        processors.add(
                new WordProcessorBean("مخاطبین",
                        new String[]{"مخاطبین", "مخاطب", "مخاطب این"}));
        processors.add(
                new WordProcessorBean("مدیریت هزینه و درآمد",
                        new String[]{"مدیریت هزینه و درآمد", "مدیریت هزینه و درآمد", "مدیریت هزینه و درامد", "مدیریت هزینه و پردرآمد", "مدیریت هزینه درآمد", " مدیریت هزینه", "مدیریت هزینه ها", "هزینه و درآمد", "هزینه و درامد", "مدیریت هزینه درامد", "مدیریت هزینه در آمد", "مدیریت درآمد", "مدیریت درامد", "مدیریت در آمل", "مدیریت در آمد", "مدیریت درآمد و"}));
        processors.add(
                new WordProcessorBean("خیریه",
                        new String[]{"خیریه", "خیلیه"}));
        processors.add(
                new WordProcessorBean("استعلام چک های برگشتی",
                        new String[]{"استعلام چک های برگشتی", "استعلام چکهای برگشتی", "استعلام چک", "چک برگشتی"}));
        processors.add(
                new WordProcessorBean("استعلام تسهیلات و تعهدات",
                        new String[]{"استعلام تسهیلات و تعهدات", "تسهیلات و تعهدات", "تسهیلات و تعهدات کلان", "استعلام تسهیلات", "استعلام تعهدات", "تسهیلات و تعهدات", "تحولات تسهیلات", "تعهدات تسهیلات", "تحصیلات تسهیلات", "تحو\u0651لات تسهیلات", "تحولات و تسهیلات", "تسهیلات تعهدات", "تسهیلات و تعهدات", "تسهیلات طرح دار", "تسهیلات طرح دات", "تسهیلات تنها دار"}));
        processors.add(
                new WordProcessorBean("بایگانی",
                        new String[]{"بایگانی", "رایگانی", "گلدانی", "کاردانی", "اوریگامی", "پاگانی"}));
        processors.add(
                new WordProcessorBean("گزارشات",
                        new String[]{"گزارشات"}));
        processors.add(
                new WordProcessorBean("محاسبه شبا",
                        new String[]{"محاسبه شبا", "شبا محاصبه", "شبا با محاسبه", "شباب محاسبه", "شبا محاسبه سن", "شبا مناسبه", "شبامو صبح"}));
        // This entry shares a word with the earlier branch entry at 24–26. A recognized text equal
        // to that word can match either command, and the one whose VoiceCommandBean comes first in
        // the caller's list wins.
        processors.add(
                new WordProcessorBean("اطلاعات شعب",
                        new String[]{"اطلاعات شعب", "اطلاعات شب", "شعبه اطلاعات", "شعب اطلاعات", "شعب", "شعبه ها", "جعبه ها", "شبه ها", "شعب ها", "شعبه\u200cها"}));
        processors.add(
                new WordProcessorBean("اطلاع رسانی",
                        new String[]{"اطلاع رسانی", "اطلاع\u200cرسانی", " به اطلاع رسانی", "اطلاعرسانی", "به اطلاع رسانی"}));
        processors.add(
                new WordProcessorBean("تنظیمات",
                        new String[]{"تنظیمات", "تنضیمات", "تنظیم", "تنظیم کن"}));
    }

    /**
     * Synchronized so that two threads calling this before the first instance exists cannot each
     * build their own table.
     */
    public static synchronized CommandMatcher getInstance() {
        if (instance == null)
            instance = new CommandMatcher();

        return instance;
    }

    // Returns the id of the first command whose similar words contain a recognized text, or -1
    public int matchCommandId(List<VoiceCommandBean> voiceCommands, List<String> recognizedTexts) {

        // Logs every recognized text before any matching. With an empty list nothing is logged and
        // the method still returns -1.
        for (String str : recognizedTexts)
            AppUtils.logDebug(str);

        // The caller's command order sets priority, not the order of recognizedTexts. If the list
        // holds [branchInfo, branches] and the recognizer returns that shared word, branchInfo's
        // id comes back even though both could match.
        for (VoiceCommandBean voiceCommand : voiceCommands) {
            for (WordProcessorBean processor : processors) {
                // A VoiceCommandBean whose command string has no entry in the table is never
                // matched. It only costs the scan over all processors.
                if (processor.getCommand().equals(voiceCommand.getCommand())) {
                    for (String recognized : recognizedTexts) {
                        for (String similar : processor.getSimilarWords()) {
                            // Comparison is exact, with no trimming or normalization. Recognized
                            // "انتقال وجه" matches the plain transfer entry and not the longer
                            // transfer entries that merely start with it. A null element in
                            // recognizedTexts would throw a NullPointerException here as soon as
                            // it is compared. A word repeated within one list only repeats a
                            // comparison.
                            if (recognized.equals(similar))
                                return voiceCommand.getId();
                        }
                    }
                }
            }
        }

        // Reached when nothing matched, including when either list is empty. Callers must treat -1
        // as "no command".
        return -1;
    }
}
