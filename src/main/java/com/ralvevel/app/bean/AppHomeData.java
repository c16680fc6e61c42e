/*
 * Plain data holder with public fields and no behavior of its own.
 */
package com.ralvevel.app.bean;

public class AppHomeData {
    public String city;
    public String hint;
    public String humidity;
    public int id;
    public String limit;
    public String temperature;
    public String weather;
}
