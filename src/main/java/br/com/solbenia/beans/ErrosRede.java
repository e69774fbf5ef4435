/*
 * Bean for one network outage record: its description, argument text, SSID, outage and
 * expected-return timestamps kept as strings, and a situacao flag. The flag holds one of the two
 * constants below, S for normalized and N for not finished.
 */
package br.com.solbenia.beans;

public class ErrosRede extends BaseBean {

	public static final String SITUACAO_NORMALIZADA = "S";
	public static final String SITUACAO_NAO_FINALIZADA = "N";
	
	/**
	 * This is kept apart from the BaseBean id. MKSolutionsDatabase.getErroRede sets both.
	 */
	private long erroId;
	private String descParada;
	private String argumentacao;
	private String ssid;
	private String dhParada;
	private String dhPrevRetorno;
	private String situacao;
    
	public String getDescParada() {
		return descParada;
	}
	public void setDescParada(String descricaoParada) {
		this.descParada = descricaoParada;
	}
	
	public String getArgumentacao() {
		return argumentacao;
	}
	public void setArgumentacao(String argumentacao) {
		this.argumentacao = argumentacao;
	}
	
	public String getSSID() {
		return ssid;
	}
	public void setSSID(String ssid) {
		this.ssid = ssid;
	}
	
	public String getDhParada() {
		return dhParada;
	}
	public void setDhParada(String dhParada) {
		this.dhParada = dhParada;
	}
	
	public String getDhPrevRetorno() {
		return dhPrevRetorno;
	}
	public void setDhPrevRetorno(String dhPrevRetorno) {
		this.dhPrevRetorno = dhPrevRetorno;
	}
	
	public String getSituacao() {
		return situacao;
	}
	public void setSituacao(String situacao) {
		this.situacao = situacao;
	}
	
	public long getErroId() {
		return erroId;
	}
	public void setErroId(long erroId) {
		this.erroId = erroId;
	}

}
