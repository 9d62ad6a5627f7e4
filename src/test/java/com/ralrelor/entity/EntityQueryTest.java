/*
 * Exercises the entities' static query methods directly against the SQLite database that the
 * application opened at startup, with no screens involved. Each test writes rows and reads them
 * back through the same class, checking ordering, limits, keyword filters, merging of repeat rows
 * and the cases where a delete is refused. Setting values and the current search engine are read
 * by these methods, so changing them alters the later calls in the same test.
 */
package com.ralrelor.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.List;

import com.ralrelor.core.Setting;
import resources.DrawableRes;

/** The entities' query rules over the ActiveAndroid replacement (real SQLite under Robolectric). */
@RunWith(RobolectricTestRunner.class)
public class EntityQueryTest {
    /**
     * Passed to the ad block methods that need a Context to load or save their rules.
     */
    private Application app;

    @Before
    public void getApplication() {
        // BaseApplication (the manifest's application) opened the database in onCreate
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void historyIsNewestFirstLimitedAndFilteredByKeyword() {
        History.addHistory("News", "https://news.example.org/");
        History.addHistory("Mail", "https://mail.example.com/inbox");
        // The same URL as the row before updates that row's title, so four calls leave three rows:
        // News, Mail again and Weather.
        History.addHistory("Mail again", "https://mail.example.com/inbox"); // a reload: no new row
        History.addHistory("Weather", "https://weather.example.net/");

        // A limit of 2, newest first, gives Weather then the updated Mail row.
        List<History> two = History.getHistory(2, "");
        assertEquals(2, two.size());
        assertEquals("Weather", two.get(0).title);
        assertEquals("Mail again", two.get(1).title);

        // The keyword is matched inside the URL, and only the mail URL contains "example.com".
        List<History> found = History.getHistory(500, "example.com");
        assertEquals(1, found.size());
        assertEquals("https://mail.example.com/inbox", found.get(0).url);
        assertEquals(1, History.getHistory(500, "news").size()); // title or url, any case

        History.delete(found.get(0).getId());
        assertEquals(2, History.getHistory(500, null).size());
        History.clear();
        assertTrue(History.getHistory(500, "").isEmpty());

        // With saving switched off, addHistory writes nothing at all.
        Setting.setSaveHistory(false);
        History.addHistory("Private", "https://private.example.org/");
        assertTrue(History.getHistory(500, "").isEmpty());
    }

    @Test
    public void searchEngineCurrentIsTheOneSetAndStays() {
        List<SearchEngine> engines = SearchEngine.getList();
        // Five engines are built in, and Google is current until another one is set.
        assertEquals(5, engines.size());
        assertEquals("Google", SearchEngine.getCurrent().title);
        assertEquals(DrawableRes.searchEngineGoogle, SearchEngine.getCurrent().getIconRes());

        long mine = SearchEngine.add("Mine", "https://search.example.com/?q=", true);
        SearchEngine.setCurrent(mine);
        assertEquals("Mine", SearchEngine.getCurrent().title);
        // An engine added by the user gets the default icon rather than one of its own.
        assertEquals(DrawableRes.searchEngineDefault, SearchEngine.getCurrent().getIconRes());
        SearchEngine.delete(mine); // the current engine is kept
        // Six engines: the five built-in ones plus Mine, kept because it was current.
        assertEquals(6, SearchEngine.getList().size());

        // Row 1 of the built-in list is Bing.
        SearchEngine.setCurrent(engines.get(1).getId());
        assertEquals("Bing", SearchEngine.getCurrent().title);
        SearchEngine.delete(engines.get(0).getId()); // built-in: kept
        SearchEngine.delete(mine);
        // Once Mine is no longer current its delete goes through, and the list is back to five.
        assertEquals(5, SearchEngine.getList().size());
    }

    @Test
    public void adblockMatchesCommonAndUserRules() {
        // The common rules are loaded through the app's Context and also match subdomains of a
        // listed host.
        assertTrue(AdblockRule.getCommonRules(app).contains("doubleclick.net"));
        assertTrue(AdblockRule.canBlock("https://securepubads.g.doubleclick.net/tag/js/gpt.js"));
        // A rule can match on the path as well as the host.
        assertTrue(AdblockRule.canBlock("https://www.example.org/pagead/show_ads.js"));
        assertFalse(AdblockRule.canBlock("https://www.example.com/promo/x.js"));

        // A user rule of host plus path matches only URLs under that path on that domain:
        // example.com/news and notexample.com stay unblocked.
        AdblockRule.addUserRule(app, "example.com/promo/", "https://www.example.com/", "Example");
        assertTrue(AdblockRule.canBlock("https://www.example.com/promo/x.js"));
        assertFalse(AdblockRule.canBlock("https://www.example.com/news/today"));
        assertFalse(AdblockRule.canBlock("https://notexample.com/promo/x.js"));

        AdblockRule rule = AdblockRule.getUserRules(2).get(0);
        // The rule keeps the page URL it was added from.
        assertEquals("https://www.example.com/", rule.pageUrl);
        // Deleting the rule makes the same URL pass again at once.
        AdblockRule.deleteUserRule(app, rule.getId());
        assertFalse(AdblockRule.canBlock("https://www.example.com/promo/x.js"));
    }

    @Test
    public void scriptSavesQueriesUpdatesAndDeletes() {
        Script script = new Script();
        script.title = "Dark";
        script.site = "https://*.example.com/*";
        script.script = "document.body.style.background='#000';".getBytes(StandardCharsets.UTF_8);
        script.enable = 1;
        // save returns the new row's id, and saving the loaded object again updates that row, so
        // the list still holds one script.
        long id = Script.save(script);

        Script loaded = Script.getScript(id);
        assertEquals("Dark", loaded.title);
        assertEquals("document.body.style.background='#000';", loaded.getScriptString());
        loaded.enable = 0;
        Script.save(loaded);
        assertEquals(1, Script.getList().size());
        assertEquals(0, Script.getList().get(0).enable);

        Script.delete(id);
        // After a delete, getScript returns null for that id.
        assertNull(Script.getScript(id));
        assertTrue(Script.getList().isEmpty());
    }
}
