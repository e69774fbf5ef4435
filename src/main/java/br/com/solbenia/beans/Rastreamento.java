/*
 * Bean for one location tracking point. It can be filled from an Android Location plus a battery
 * level, or field by field when read back from storage. The registration time is converted to and
 * from text with one "yyyy-MM-dd HH:mm:ss" pattern, so text written by getDhRegistroStr parses
 * back in setDhRegistro(String).
 */
package br.com.solbenia.beans;

import android.location.Location;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Rastreamento extends BaseBean {

	private static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		
	private int pendente;
	private Date dhRegistro;
	private double latitude;
	private double longitude;
	private double velocidade;
	private double altitude;
	private double precisao;
	private int bateriaNivel;

	public void setBateriaNivel(int bateriaNivel) {
		this.bateriaNivel = bateriaNivel;
	}

	public int getBateriaNivel() {
		return bateriaNivel;
	}

	public Rastreamento() {

	}
	
	/**
	 * Copies the fix time, coordinates, speed in metres per second, altitude and accuracy from the
	 * Location, then stores the battery level that was passed in.
	 */
	public Rastreamento(Location location, int bateriaNivel) {

		// data do registro
		setDhRegistro(new Date(location.getTime()));
		
		// latitude e longitude
		setLatitude(location.getLatitude());
		setLongitude(location.getLongitude());
		
		// velocidade
		setVelocidade(location.getSpeed());
		
		// altitude
		setAltitude(location.getAltitude());
		
		// precisao
		setPrecisao(location.getAccuracy());

		setBateriaNivel(bateriaNivel);
	}

	public Date getDhRegistro() {
		return dhRegistro;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getVelocidade() {
		return velocidade;
	}

	public double getAltitude() {
		return altitude;
	}

	public double getPrecisao() {
		return precisao;
	}

	public int getPendente() {
		return pendente;
	}

	public void setDhRegistro(Date dhRegistro) {
		this.dhRegistro = dhRegistro;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setVelocidade(double velocidade) {
		this.velocidade = velocidade;
	}

	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}

	public void setPrecisao(double precisao) {
		this.precisao = precisao;
	}

	public void setPendente(int pendente) {
		this.pendente = pendente;
	}
	
    public String getDhRegistroStr() { 
    	return df.format(dhRegistro); 
    }

    public int getVelocidadeKmPorHora() {
    	// Converts metres per second to km/h and truncates toward zero. For example, 10 m/s gives
    	// 36, and 4.99 m/s gives 17.964, which becomes 17.
    	return (int)(velocidade * 3600.0 / 1000.0);
	}

	public void setDhRegistro(String dhRegistro) {
		try {
			// When parsing fails, the stack trace is printed and dhRegistro keeps its previous
			// value.
			this.dhRegistro = df.parse(dhRegistro);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
}
