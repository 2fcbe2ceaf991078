/*
 * Drives the style editor as the Dart side would: each test launches through dart, opens the
 * editor with some text, then taps save or back and checks the toast, whether the screen finishes,
 * and which JSON events reach dart.events.
 */
package com.dravevel.app.snvolunteers;

import android.widget.EditText;

import com.dravevel.app.snvolunteers.editor.VolStyleActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VolStyleTest {
    final DartSide dart = new DartSide();

    /**
     * Fails the test unless the editVolStyle call answers true; the editor is then read from
     * dart.screen.
     */
    VolStyleActivity editVolStyle(String data) throws Exception {
        dart.launch();
        assertEquals(true, dart.call("editVolStyle", Collections.singletonMap("data", data)));
        return (VolStyleActivity) dart.screen;
    }

    @Test
    public void editVolStyleSendsTheEditedText() throws Exception {
        // Quotes, a line break and non-ASCII text check that the data comes through unchanged into
        // the field and back out in the event's JSON.
        VolStyleActivity screen = editVolStyle("我的\"橱窗\"");
        EditText text = (EditText) screen.findViewById(R.id.edit_style);
        assertEquals("我的\"橱窗\"", text.getText().toString());
        text.append("\n第二行");
        screen.findViewById(R.id.text_save).performClick();
        JSONObject event = new JSONObject(dart.events.get(0));
        assertEquals("volStyle", event.getString("type"));
        assertEquals("1", event.getString("status"));
        assertEquals("我的\"橱窗\"\n第二行", event.getString("data"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anEmptyTextIsRefusedAndBackSendsNothing() throws Exception {
        VolStyleActivity screen = editVolStyle("");
        screen.findViewById(R.id.text_save).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.text_back).performClick();
        assertTrue(screen.isFinishing());
        // Unlike save, closing through back leaves the event list empty.
        assertTrue(dart.events.isEmpty());
    }
}
