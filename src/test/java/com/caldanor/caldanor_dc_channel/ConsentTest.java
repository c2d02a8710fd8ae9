/*
 * Checks the consent dialog end to end under Robolectric. The tests cover its texts and show that
 * the positive button dismisses it and stores a flag in the ZSProtocol preferences, so a second
 * start shows no dialog. The negative button stores nothing and finishes the activity, and the one
 * link in the message starts a view intent. Views are found by resource name because their ids
 * belong to the dialog's layout.
 */
package com.caldanor.caldanor_dc_channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The privacy consent that MainHunterActivity asks for.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the preferences file the dialog writes to. Robolectric gives each test a fresh
     * application, so it starts out empty.
     */
    private final SharedPreferences consent = app.getSharedPreferences("ZSProtocol", Context.MODE_PRIVATE);

    private MainHunterActivity start() {
        // setup drives create, start and resume, so the dialog is already showing when this
        // returns.
        return Robolectric.buildActivity(MainHunterActivity.class).setup().get();
    }

    private TextView view(Dialog dialog, String name) {
        // getIdentifier returns 0 for an unknown name, and findViewById then gives null.
        return dialog.findViewById(app.getResources().getIdentifier(name, "id", app.getPackageName()));
    }

    @Test
    public void positiveSavesConsentAndTheNextStartSkipsTheDialog() {
        MainHunterActivity activity = start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("用户隐私协议", view(dialog, "brProtocolTitle").getText().toString());
        assertTrue(view(dialog, "brProtocolMessage").getText().toString().contains("《隐私政策与用户协议》"));
        assertEquals("不同意", view(dialog, "brProtocolNegative").getText().toString());

        TextView positive = view(dialog, "brProtocolPositive");
        assertEquals("同意", positive.getText().toString());
        positive.performClick();
        assertFalse(dialog.isShowing());
        assertTrue(consent.getBoolean("br_sdk_game_config", false));
        // Agreeing must leave the activity running, unlike refusing.
        assertFalse(activity.isFinishing());

        // Comparing the count of shown dialogs before and after the second start proves that start
        // showed none. getLatestDialog alone could not prove it, since it would still return the
        // first dialog.
        int shown = ShadowDialog.getShownDialogs().size();
        assertFalse(start().isFinishing());
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void negativeSavesNothingAndFinishes() {
        MainHunterActivity activity = start();
        view(ShadowDialog.getLatestDialog(), "brProtocolNegative").performClick();
        // contains, rather than getBoolean, tells an absent key apart from a stored false.
        assertFalse(consent.contains("br_sdk_game_config"));
        assertTrue(activity.isFinishing());
        // A new start after refusing must ask again.
        start();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void linkOpensThePolicy() {
        MainHunterActivity activity = start();
        TextView message = view(ShadowDialog.getLatestDialog(), "brProtocolMessage");
        Spanned text = (Spanned) message.getText();
        // Exactly one clickable span is expected, and it covers only the bracketed title.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals("《隐私政策与用户协议》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());

        // Calling the span's onClick acts like a tap. The resulting intent is only recorded on the
        // activity.
        links[0].onClick(message);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://docs.example/privacy.html", intent.getDataString());
    }
}
