/*
 * A single test opens the text editor with the extras its start method sets and waits for the
 * variable list, which fills off the main thread. It puts the caret at the end, taps the first
 * variable and checks that it is appended. It then checks the returned text and the echoed "cd"
 * extra.
 */
package com.lorsaza.gphone.ap.variable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import com.lorsaza.gphone.aprofile.R;

/** The text editor inserts a {variable} from its list and returns the text. */
@RunWith(RobolectricTestRunner.class)
public class EditTextWithPhraseWndTest {
	@Test
	public void tappedVariableIsInsertedAndReturned() throws InterruptedException {
		// The intent EditTextWithPhraseWnd.start builds.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), EditTextWithPhraseWnd.class)
				.putExtra("tit", "Toast").putExtra("txt", "Now ").putExtra("max", 128).putExtra("sl", false).putExtra("cd", "tos");
		EditTextWithPhraseWnd wnd = Robolectric.buildActivity(EditTextWithPhraseWnd.class, open).setup().get();
		RecyclerView list = wnd.findViewById(R.id.list);
		// The list is built on a background thread.
		for (int i = 0; i < 50 && list.getChildCount() == 0; i++) {
			Thread.sleep(100);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
		// With the caret at the end, the tap appends: "Now " plus "{abc}" gives "Now {abc}".
		wnd.getEditText().setSelection(wnd.getEditText().length());
		String variable = ((EditTextWithPhraseWnd.PhraseItemHolder) list.getChildViewHolder(list.getChildAt(0))).getTitleView().getText().toString();
		// A title must be one word in braces, such as "{abc}".
		assertTrue(variable, variable.matches("\\{\\w+\\}"));
		list.getChildAt(0).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Now " + variable, wnd.getEditText().getText().toString());
		wnd.finish();
		Intent result = Shadows.shadowOf(wnd).getResultIntent();
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(wnd).getResultCode());
		assertEquals("Now " + variable, result.getStringExtra("txt"));
		// "cd" comes back unchanged, so the caller can tell which field the text belongs to.
		assertEquals("tos", result.getStringExtra("cd"));
	}
}
