package com.project.oula.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class UtilsTest {

    /** Upload answers are read as maps: respCode as text, newsInfo cast to a list of maps; a broken body gives an empty map. */
    @Test
    public void parseJsonMapGivesListsAndMapsAndEmptyOnGarbage() {
        Map<String, Object> map = Utils.parseJsonMap(
                "{\"respCode\":\"000\",\"token\":\"t1\",\"newsInfo\":[{\"news\":\"n\",\"title\":\"t\"}],\"avlAmt\":12.5}");
        assertEquals("000", map.get("respCode").toString());
        List<Object> news = (List<Object>) map.get("newsInfo");
        assertEquals("t", ((Map<?, ?>) news.get(0)).get("title"));
        assertEquals("12.5", map.get("avlAmt").toString());
        assertTrue(Utils.parseJsonMap("<html>502</html>").isEmpty());
    }
}
