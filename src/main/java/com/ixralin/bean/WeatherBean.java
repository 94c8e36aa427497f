/*
 * Holds one weather report: current temperature and humidity, the weather text, wind, day and
 * night temperatures and conditions, warnings, air-quality readings, the lunar date, living
 * indices, and the location by province, city and district. Fields are public and each setter only
 * assigns.
 */
package com.ixralin.bean;

/**
 * 天气信息
 */
public class WeatherBean {
	public int t; // 温度
	public int h; // 湿度
	public String weather;
	public String wp; // 风力
	public String wd; // 风向
	public int dt; // 白天温度
	public int nt; // 夜间温度
	public String warnType;
	public String warnLevel;
	public String weatherD;
	public String weatherN;
	/**
	 * Int flag; this class enforces no value range.
	 */
	public int isDay;
	/**
	 * Pollutant readings are stored as whole numbers, so any fractional part is not kept.
	 */
	public int pm25;
	public int pm10;
	public int co;
	public int co2;
	public int o3;
	public int no2;
	public String lunar;
	/**
	 * Each living index is a level plus a text description, for dressing, sport, UV and cold.
	 */
	public String dressLv;
	public String dressDesc;
	public String sportLv;
	public String sportDesc;
	public String uvLv;
	public String uvDesc;
	public String coldLv;
	public String coldDesc;
	public String privce; // 省
	public String city;
	public String district;
	/**
	 * Time of the report, kept as text and not parsed.
	 */
	public String ts; // 时间

	/**
	 * h is the only field with a getter.
	 */
	public int getH() { return h; }

	public void setT(int t) { this.t = t; }
	public void setH(int h) { this.h = h; }
	public void setWeather(String weather) { this.weather = weather; }
	public void setWp(String wp) { this.wp = wp; }
	public void setWd(String wd) { this.wd = wd; }
	public void setDt(int dt) { this.dt = dt; }
	public void setNt(int nt) { this.nt = nt; }
	public void setWarnType(String warnType) { this.warnType = warnType; }
	public void setWarnLevel(String warnLevel) { this.warnLevel = warnLevel; }
	public void setWeatherD(String weatherD) { this.weatherD = weatherD; }
	public void setWeatherN(String weatherN) { this.weatherN = weatherN; }
	public void setIsDay(int isDay) { this.isDay = isDay; }
	public void setPm25(int pm25) { this.pm25 = pm25; }
	public void setPm10(int pm10) { this.pm10 = pm10; }
	public void setCo(int co) { this.co = co; }
	public void setCo2(int co2) { this.co2 = co2; }
	public void setO3(int o3) { this.o3 = o3; }
	public void setNo2(int no2) { this.no2 = no2; }
	public void setLunar(String lunar) { this.lunar = lunar; }
	public void setDressLv(String dressLv) { this.dressLv = dressLv; }
	public void setDressDesc(String dressDesc) { this.dressDesc = dressDesc; }
	public void setSportLv(String sportLv) { this.sportLv = sportLv; }
	public void setSportDesc(String sportDesc) { this.sportDesc = sportDesc; }
	public void setUvLv(String uvLv) { this.uvLv = uvLv; }
	public void setUvDesc(String uvDesc) { this.uvDesc = uvDesc; }
	public void setColdLv(String coldLv) { this.coldLv = coldLv; }
	public void setColdDesc(String coldDesc) { this.coldDesc = coldDesc; }
	public void setPrivce(String privce) { this.privce = privce; }
	public void setCity(String city) { this.city = city; }
	public void setDistrict(String district) { this.district = district; }
	public void setTs(String ts) { this.ts = ts; }
}
