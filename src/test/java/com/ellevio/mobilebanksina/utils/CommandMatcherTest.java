package com.ellevio.mobilebanksina.utils;

import com.ellevio.mobilebanksina.model.VoiceCommandBean;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The voice commands CommandMatcher recognises: a heard text matches a command through its list
 * of similar words, and the screen's order of commands decides between commands sharing a word.
 */
public class CommandMatcherTest {

    /** The login screen's commands (LoginActivity.onUpdate). */
    private static final List<VoiceCommandBean> LOGIN = Arrays.asList(
            new VoiceCommandBean(1, "درباره"), new VoiceCommandBean(3, "تغییرات"),
            new VoiceCommandBean(4, "شعب"), new VoiceCommandBean(5, "راهنما"),
            new VoiceCommandBean(15, "ورود"));

    /** Part of the main screen's commands (MainActivity.onUpdate). */
    private static final List<VoiceCommandBean> MAIN = Arrays.asList(
            new VoiceCommandBean(42, "انتقال وجه آنی"), new VoiceCommandBean(12, "قبض"),
            new VoiceCommandBean(3, "کارت ها"), new VoiceCommandBean(53, "اطلاعات شعب"));

    private static int match(List<VoiceCommandBean> commands, String... heard) {
        return CommandMatcher.getInstance().matchCommandId(commands, Arrays.asList(heard));
    }

    @Test
    public void similarWordsSelectTheirCommand() {
        assertEquals(15, match(LOGIN, "ورود"));
        assertEquals(15, match(LOGIN, "سرود"));
        assertEquals(1, match(LOGIN, "درباره ی"));
        assertEquals(42, match(MAIN, "هل"));
        assertEquals(3, match(MAIN, "کارتها"));
    }

    @Test
    public void theScreensOrderDecidesBetweenCommands() {
        // "شعب" is a similar word of both "شعب" and "اطلاعات شعب".
        assertEquals(4, match(Arrays.asList(new VoiceCommandBean(4, "شعب"), new VoiceCommandBean(53, "اطلاعات شعب")), "شعب"));
        assertEquals(53, match(MAIN, "شعب"));
        // Every heard alternative is tried for a command before the next command.
        assertEquals(42, match(MAIN, "قبض", "هل"));
    }

    @Test
    public void unknownOrAbsentCommandsMatchNothing() {
        assertEquals(-1, match(LOGIN, "قبض"));
        assertEquals(-1, match(MAIN, "سلام"));
        assertEquals(-1, CommandMatcher.getInstance().matchCommandId(MAIN, Collections.<String>emptyList()));
    }
}
