package com.EvbeNo;

/**
 * A city as DatabaseHandler stores it: id and name.
 */
public class get_set {

    private String cityId;
    private String cityname;

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityname() {
        return cityname;
    }

    public void setCityname(String cityname) {
        this.cityname = cityname;
    }
}
