/*
 * Loads the keyboard definitions from the app's XML resource before each test and checks what
 * LayoutLoader builds from them. The tests cover the three mode rows of English qwerty,
 * hit-testing on the 2D letter grid, the fallback for a language the XML does not name, the French
 * layout with accent children, and currency substitution. Each test queries the loader directly or
 * through a KeyboardState built on it.
 */
package com.zenvibex.minuum.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.zenvibex.minuumfree.R;
import com.zenvibex.prediction.SuggestionPointF;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The keyboards the app loads at start from res/xml/minuum_keyboards.xml. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardsXmlLoadingTest {
    LayoutLoader loader;

    @Before
    public void load() throws Exception {
        loader = LayoutLoader.loadFromResource(RuntimeEnvironment.getApplication(), R.xml.minuum_keyboards);
    }

    @Test
    public void englishQwertyHasLettersNumbersAndSymbolsIn1DAnd2D() {
        Layout qwerty = loader.findLayout(Collections.singletonList("en"), "qwerty");
        Keyboard2[] layers = qwerty.getRows();
        // One row per KeyboardMode, indexed by that mode's code.
        assertEquals(3, layers.length);
        assertEquals("qwertyuiopasdfghjklzxcvbnm", layers[KeyboardMode.LETTERS.getCode()].getLayer(0).toString());
        assertEquals("1234567890", layers[KeyboardMode.NUMBERS.getCode()].getLayer(0).toString());
        assertEquals("symbols", layers[KeyboardMode.SYMBOLS.getCode()].getKeyboard2D().getName());
        for (Keyboard2 layer : layers) {
            // Both arguments to selectKeyboard must yield a keyboard on every row.
            assertNotNull(layer.selectKeyboard(false));
            assertNotNull(layer.selectKeyboard(true));
        }
        assertEquals(qwerty, loader.getLayoutForLanguage("en"));
    }

    @Test
    public void keyAtA2DPositionIsThatLetter() {
        KeyboardDef2D letters = loader.findLayout(Collections.singletonList("en"), "qwerty").getRows()[0].getKeyboard2D();
        // Positions are fractions of the grid. For example, (0.05, 0.15) lands near the top-left,
        // on q.
        assertEquals("q", letters.toText(new SuggestionPointF(0.05f, 0.15f)));
        assertEquals("g", letters.toText(new SuggestionPointF(0.5f, 0.5f)));
        assertEquals("v", letters.toText(new SuggestionPointF(0.5f, 0.85f)));
        assertEquals(KeyType.SHIFT, letters.findKeyAt(0.02f, 0.85f).getType());
        // lookup takes an upper-case letter, and hit-testing its position returns the lower-case
        // key, so the round trip lands on g.
        SuggestionPointF g = letters.lookup("G");
        assertEquals("g", letters.findKeyAt(g.x, g.y).getGlyph().getName());
    }

    @Test
    public void unknownLanguageFallsBackToTheDefault() {
        Language swedish = loader.getLanguage("sv");
        assertEquals("default", swedish.getName());
        assertEquals("qwerty", loader.getLayoutForLanguage("sv").getId());
        // The default language has no qwertz layout, so the lookup returns null rather than
        // falling back again.
        assertNull(loader.findLayout(Collections.singletonList("sv"), "qwertz"));
    }

    @Test
    public void packLanguageFallsBackToItsOwnLayoutWithItsAccents() {
        // qwertz is requested, yet the letters row comes out as azerty: for fr the state uses the
        // language's own layout.
        KeyboardState state = new KeyboardState(loader, "qwertz", Collections.singletonList("fr"), "$");
        Glyph[] ribbon = state.getLettersRow().getLayer(0).getGlyphs();
        assertEquals("azertyuiopqsdfghjklmwxcvbn", state.getLettersRow().getLayer(0).toString());
        // Glyph index 2 is the e key, and its first child is é.
        assertEquals("é", ribbon[2].getChildren()[0].getName());
    }

    @Test
    public void currencyReplacesDollarExceptOnThe2DSymbols() {
        // With € as the currency, it takes the place of $ on the 2D numbers grid, while the 2D
        // symbols grid still holds $.
        KeyboardState state = new KeyboardState(loader, "qwerty", Collections.singletonList("en"), "€");
        state.setTwoDimensional(true);
        state.setMode(KeyboardMode.NUMBERS);
        assertNotNull(state.getCurrentRow().getKeyboard2D().lookup("€"));
        assertNull(state.getCurrentRow().getKeyboard2D().lookup("$"));
        state.setMode(KeyboardMode.SYMBOLS);
        assertNotNull(state.getCurrentRow().getKeyboard2D().lookup("$"));
    }
}
