package app.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VoiceCommandParserTest {
    private final VoiceCommandParser parser = new VoiceCommandParser();

    @Test
    public void aSpokenCommandBecomesItsAction() {
        assertEquals(new VoiceCommandParser.Action.HomeOrOffice(true), parser.parse("回家"));
        assertEquals(new VoiceCommandParser.Action.NaviAction(false), parser.parse("取消導航"));
        assertEquals(new VoiceCommandParser.Action.Prefix(1), parser.parse("第二筆"));
    }

    @Test
    public void aControlWordInsideLongerTextIsASearch() {
        assertEquals(new VoiceCommandParser.Action.Search("回家的路", false), parser.parse("回家的路"));
    }

    @Test
    public void searchKeywordsAndNearbyWordsAreRemoved() {
        assertEquals(new VoiceCommandParser.Action.Search("加油站", true), parser.parse("導航到附近的加油站"));
    }

    @Test
    public void twoRoadsEndingInKouAreAnIntersection() {
        assertEquals(new VoiceCommandParser.Action.Intersection("中山路一段", "民生路"), parser.parse("中山路一段民生路口"));
    }

    @Test
    public void aNamedFreewayOpensItsTraffic() {
        assertEquals(new VoiceCommandParser.Action.AppAction("即時路況", "國道1號", true), parser.parse("打開國一"));
        assertEquals(new VoiceCommandParser.Action.AppAction("即時路況", "國道3號", true), parser.parse("北二高路況"));
    }

    @Test
    public void addressNumbersTakeTheMapsForm() {
        assertEquals("建國一路50號", parser.normalizeRoadWords("建國1路五十號"));
        assertEquals("建國一路50號2樓", parser.normalizeRoadWords("建國1路五十號2樓"));
        assertEquals("忠孝西路一段123號", RoadNameRules.INSTANCE.normalize("忠孝西路1段一百二十三號"));
        assertTrue(RoadNameRules.INSTANCE.hasRoadSuffix("基隆路"));
    }

    @Test
    public void theReplaceTableCorrectsRecognisedText() {
        parser.loadReplaceTable(RuntimeEnvironment.getApplication());
        assertEquals(new VoiceCommandParser.Action.Search("臺北車站", false), parser.parse("台北車站"));
    }
}
