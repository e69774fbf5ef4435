/*
 * Bean for one message, holding its text content, a pending flag and a timestamp. The timestamp
 * can be read as a Date or as text formatted day/month/year with 24-hour time.
 */
package br.com.solbenia.beans;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Mensagem extends BaseBean {
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);

    private String conteudo;
    private boolean pendente;
    private Date data;

    public String getConteudo() {
        return conteudo;
    }

    public boolean getPendente() {
        return pendente;
    }

    /**
     * Throws if data was never set, because format needs a non-null Date.
     */
    public String getDataStr() {
        return dateFormat.format(data);
    }

    public Date getData() {
        return data;
    }

    public void setConteudo(String conteudo) {
        this.conteudo = conteudo;
    }

    public void setPendente(boolean pendente) {
        this.pendente = pendente;
    }

    public void setData(Date data) {
        this.data = data;
    }
    
}
