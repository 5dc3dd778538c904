/*
 * Checks the rules that shares rest on, without going through the UI. It covers the share
 * addresses built by area beans, the text from WeatherShareUtils.buildShareText when fed the
 * weather JSON fetched from the stub server, and WeatherCommon's double-tap guard. One server runs
 * for the whole class.
 */
package com.zalrevio.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.zalrevio.AppHost;
import com.zalrevio.bean.AreaWeatherInfo;
import com.zalrevio.bean.BaseArea;
import com.zalrevio.bean.DomesticCity;
import com.zalrevio.bean.InternationalCity;
import com.zalrevio.bean.Town;
import com.zalrevio.callback.WeatherCommon;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The rules the shares rest on (link hosts, the text's parts, the double-tap guard). */
@RunWith(RobolectricTestRunner.class)
public class ShareRulesTest {

    @BeforeClass
    public static void server() throws Exception {
        AppHost.startServer();
    }

    @AfterClass
    public static void stop() {
        AppHost.stopServer();
    }

    /** The city's weather as the server sends it to the app. */
    static AreaWeatherInfo weather(String id) throws Exception {
        // Fetches the city's JSON from the stub server and parses it with fastjson into
        // AreaWeatherInfo.
        try (java.io.InputStream in = new URL("http://weather.example/api/weather/" + id + ".json").openStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), AreaWeatherInfo.class);
        }
    }

    /**
     * A city with only its id and pinyin set, which is enough for the share addresses and texts
     * tested here.
     */
    static DomesticCity city(String id, String pinyin) {
        DomesticCity city = new DomesticCity();
        city.setAreaId(id);
        city.setAreaPinyin(pinyin);
        return city;
    }

    @Test
    public void linksStayOnTheProjectsHostsForEveryKindOfArea() {
        Town town = new Town();
        // The links use only the digits after the t1_ prefix, 13314.
        town.setAreaId("t1_13314");
        town.setAdminAreaPinyin("jiujiang");
        town.setAreaPinyin("bailuzhen");
        // Index 0 builds its path from the admin pinyin and the area pinyin, 2 gives the air
        // ranking, 3 gives the alarm page without f=share, and 7 gives the reversed ranking.
        assertEquals("http://wap.weather.example/jiujiang-bailuzhen/13314.htm?f=share", town.getShareAddress(0));
        assertEquals("http://wap.weather.example/air-rank.htm?cityid=13314&f=share", town.getShareAddress(2));
        assertEquals("http://wap.weather.example/alarm-13314.htm", town.getShareAddress(3));
        assertEquals("http://wap.weather.example/air-rank-rev.htm?cityid=13314&f=share", town.getShareAddress(7));
        assertEquals("http://share.example", new InternationalCity().getShareAddress(1));
        // The link's name part does not come from the pinyin set here: area 60863 set to lushan
        // still yields xingzi.
        assertEquals("http://wap.weather.example/xingzi-60863.htm?f=share", city("60863", "lushan").getShareAddress(4));
        assertEquals("http://wap.weather.example/tomorrow-54511.htm?f=share", city("54511", "beijing").getShareAddress(6));
    }

    @Test
    public void rankingTextNamesTheListAndFallsBackToThePercentBeaten() throws Exception {
        AreaWeatherInfo info = weather("58502");
        DomesticCity city = city("58502", "jiujiang");
        // The last two arguments carry the rank and the list; 2 with true names the best list and
        // rank 3, and 7 with false names the worst list and rank 4.
        String best = WeatherShareUtils.buildShareText(info, city, 2, null, 3, true);
        assertTrue(best, best.contains("日良，最优榜排名第3。") && best.endsWith("air-rank.htm?cityid=58502&f=share"));
        String worst = WeatherShareUtils.buildShareText(info, city, 7, null, 4, false);
        assertTrue(worst, worst.contains("最差榜排名第4。") && worst.endsWith("air-rank-rev.htm?cityid=58502&f=share"));
        info.getAqi().setRank(50);
        info.getAqi().setCityCount(488);
        // With no rank passed, the text falls back to a share of cities beaten. Rank 50 of 488
        // cities gives 89%, which matches (488 − 50) / 488 = 0.897 cut down to a whole percent.
        String percent = WeatherShareUtils.buildShareText(info, city, 2, null);
        assertTrue(percent, percent.contains("击败了全国89%的城市。"));
    }

    @Test
    public void tipsFollowTheWeatherAndTheLinkTextTheForecastLength() throws Exception {
        AreaWeatherInfo info = weather("59287");
        // A night low of 3 and an AQI of 160 add the moderate-pollution and keep-warm tips, on top
        // of the umbrella tip from this city's weather.
        info.getDays7().get(0).setNightTemp("3");
        info.getAqi().setAQI("160");
        String text = WeatherShareUtils.buildShareText(info, city("59287", "guangzhou"), 0, null);
        assertTrue(text, text.contains("空气中度污染，") && text.contains("出门记得带伞，天冷注意加衣！") && text.contains("15日"));
        // Without days8, the link text offers 7 days instead of 15.
        info.setDays8(null);
        text = WeatherShareUtils.buildShareText(info, city("59287", "guangzhou"), 3, null);
        // Page 3, the alarm, takes the warning tip in place of the weather tips.
        assertTrue(text, text.contains("请注意加强防范！") && !text.contains("带伞") && text.contains("点击查看7日天气。"));
    }

    @Test
    public void aSecondTapWithinHalfASecondIsIgnored() throws InterruptedException {
        // The 600 ms pause puts any earlier call outside the 500 ms window, so the first call
        // passes, an immediate second one is flagged, and one after another pause passes again.
        Thread.sleep(600);
        assertFalse(WeatherCommon.isDoubleClick());
        assertTrue(WeatherCommon.isDoubleClick());
        Thread.sleep(600);
        assertFalse(WeatherCommon.isDoubleClick());
    }
}
