package com.ellevio.mobilebanksina.model;

import java.util.List;

/**
 * The cities of one province.
 */
public class CitiesDataBean {

    private List<CityBean> cities;

    public List<CityBean> getCities() {
        return cities;
    }
}
