package com.zenvibex.prediction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TokenizedTextTest {
    @Test
    public void splitsTextIntoCharacterTokens() {
        TokenizedText text = new TokenizedText("hello world.", Locale.US);
        assertEquals(12, text.getTokenCount());
        assertEquals("w", text.getToken(6).toString());
        assertTrue(text.copyRange(11, 12).endsSentence());
        assertEquals("hello world.", text.buildText());
    }
}
