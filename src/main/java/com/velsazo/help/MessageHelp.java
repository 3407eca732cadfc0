/*
 * Shows a long toast. The String overload also speaks the text through an optional TextToSpeech,
 * and QUEUE_FLUSH drops any speech still queued.
 */
package com.velsazo.help;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

public class MessageHelp {

    public void showMessage(Context context, int textId)
    {
        Toast.makeText(context, textId, Toast.LENGTH_LONG).show();
    }

    public void showMessage(Context context, String  msg, TextToSpeech tts)
    {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        if (tts != null) {
            tts.speak(msg, TextToSpeech.QUEUE_FLUSH, null);
        }
    }

}
