/*
 * Tests the app's SQLite store through the DataSourceHandler singleton and the DatabaseHelper
 * behind it, after reset makes both be built anew. It covers network outages saved, updated, read,
 * listed as JSON and deleted, and messages and notifications counted, listed newest first and
 * marked seen by the listing. It also covers update codes and stored fixes, where the newest by
 * date is the pending one. Each test expects its tables to start empty.
 */
package br.com.solbenia.database;

import static br.com.solbenia.Host.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.SQLException;

import br.com.solbenia.Host;
import br.com.solbenia.beans.ErrosRede;
import br.com.solbenia.beans.Mensagem;
import br.com.solbenia.beans.Rastreamento;
import br.com.solbenia.tables.MensagemTable;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    private MKSolutionsDataSource store;
    private DatabaseHelper helper;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        store = DataSourceHandler.getInstance(app());
        // getInstance's declared type is cast to reach the helper's own queries used below.
        helper = (DatabaseHelper) DatabaseHelper.getInstance(app());
    }

    /**
     * Builds a not-yet-finalised outage with fixed dates; only the description and erroId vary,
     * and the SSID follows erroId, e.g. 7 gives rede-7.
     */
    private static ErrosRede outage(String desc, long erroId) {
        ErrosRede outage = new ErrosRede();
        outage.setDescParada(desc);
        outage.setArgumentacao("sem sinal");
        outage.setSSID("rede-" + erroId);
        outage.setDhParada("2026-12-01 10:00:00");
        outage.setDhPrevRetorno("2026-12-01 12:00:00");
        outage.setSituacao(ErrosRede.SITUACAO_NAO_FINALIZADA);
        outage.setErroId(erroId);
        return outage;
    }

    @Test
    public void outagesAreSavedUpdatedReadListedAndDeleted() throws Exception {
        // An empty table gives null rather than an empty JSON object.
        assertNull(store.getAllErrosRede());
        ErrosRede first = outage("Queda", 7);
        store.saveErroRede(first);
        store.saveErroRede(outage("Lenta", 8));
        // Saving gives the outage an id, so the next save of the same object updates its row
        // instead of adding one; hence only two rows are listed below.
        assertFalse(first.isNew());
        first.setSituacao(ErrosRede.SITUACAO_NORMALIZADA);
        store.saveErroRede(first);

        ErrosRede read = store.getErroRede(first.getId());
        assertEquals(first.getId(), read.getId());
        assertEquals("Queda", read.getDescParada());
        assertEquals("sem sinal", read.getArgumentacao());
        assertEquals("rede-7", read.getSSID());
        assertEquals("2026-12-01 10:00:00", read.getDhParada());
        assertEquals("2026-12-01 12:00:00", read.getDhPrevRetorno());
        // NORMALIZADA is read back as S, showing the second save reached the row.
        assertEquals("S", read.getSituacao());
        assertEquals(7, read.getErroId());
        // An id with no row gives null.
        assertNull(store.getErroRede(first.getId() + 100));

        JSONArray paradas = store.getAllErrosRede().getJSONArray("paradas");
        assertEquals(2, paradas.length());
        // Rows are listed in insertion order under the key descriacao_parada, so the second outage
        // saved is at index 1.
        assertEquals("Lenta", paradas.getJSONObject(1).getString("descriacao_parada"));
        store.deleteErrosRede();
        assertNull(helper.getAllErrosRede());
    }

    @Test(expected = SQLException.class)
    public void outageWithoutDescriptionIsRefused() {
        // The store refuses an outage whose description is null by throwing SQLException.
        store.saveErroRede(outage(null, 1));
    }

    @Test
    public void messagesAreCountedListedNewestFirstAndMarkedSeen() throws Exception {
        MensagemTable table = new MensagemTable(helper);
        // Cut to whole seconds so a time kept to the second still compares as not earlier, e.g.
        // 1700000000789 becomes 1700000000000.
        long before = System.currentTimeMillis() / 1000 * 1000;
        table.insertMensagem("primeira");
        table.insertMensagem("segunda");
        assertEquals(2, store.getNumMensagensPendentes());

        // Listing messages marks every one seen, as the zero count below shows. The returned
        // objects still carry the pending flag they had when read.
        List<Mensagem> mensagens = store.getMensagens();
        assertEquals("segunda", mensagens.get(0).getConteudo());
        assertTrue(mensagens.get(1).getPendente());
        assertTrue(mensagens.get(0).getData().getTime() >= before);
        assertEquals(0, store.getNumMensagensPendentes());

        table.insertMensagem("terceira");
        // The table's JSON lists all messages, including seen ones, newest first. Index 1 is
        // segunda, whose date must match the one getMensagens gave.
        JSONArray json = new JSONObject(table.getNotifications()).getJSONArray("mensagens");
        assertEquals("terceira", json.getJSONObject(0).getString("mensagem"));
        assertEquals(mensagens.get(0).getDataStr(), json.getJSONObject(1).getString("data"));
        assertEquals(0, table.qtdMensagensPendentes());
    }

    @Test
    public void notificationsAreCountedListedAndMarkedRead() throws Exception {
        // Counts come back as strings, not numbers.
        assertEquals("0", helper.countNotifications());
        helper.insertNotification("aviso 1");
        helper.insertNotification("aviso 2");
        assertEquals("2", helper.countNotifications());

        JSONArray list = helper.getNotifications().getJSONArray("notificacoes");
        assertEquals("aviso 2", list.getJSONObject(0).getString("mensagem"));
        assertEquals(2, list.length());
        assertEquals("0", helper.countNotifications());

        helper.insertNotification("aviso 3");
        helper.insertNotification("aviso 4");
        // The first call gives the newest unread notification under the key json and leaves none
        // for the second call, which gets {}.
        assertEquals("aviso 4", new JSONObject(helper.getauthorization()).getString("json"));
        assertEquals("{}", helper.getauthorization());
    }

    @Test
    public void updatesAreListedNewestFirst() throws Exception {
        helper.insertAutorizacao("A1");
        helper.insertAutorizacao("A2");
        // Codes are listed newest first under atualizacao.
        JSONArray list = helper.getAutorization().getJSONArray("atualizacao");
        assertEquals("A2", list.getJSONObject(0).getString("codigo"));
        assertEquals("A1", list.getJSONObject(1).getString("codigo"));
    }

    @Test
    public void newestStoredFixIsReadBackAndRemoved() {
        assertNull(store.obterRastreamentoPendente());
        for (int minute = 10; minute <= 11; minute++) {
            Rastreamento fix = new Rastreamento();
            // Minutes 10 and 11 give 10:10:00 and 10:11:00. Latitude equals the minute and battery
            // is 50 plus it, so the newest fix has 61.
            fix.setDhRegistro("2026-12-17 10:" + minute + ":00");
            fix.setLatitude(minute);
            fix.setBateriaNivel(50 + minute);
            store.inserirRastreamento(fix);
        }
        Rastreamento newest = store.obterRastreamentoPendente();
        assertEquals("2026-12-17 10:11:00", newest.getDhRegistroStr());
        assertEquals(61, newest.getBateriaNivel());
        // Inserting the newest fix again and then removing it takes out both copies of 10:11,
        // leaving the 10:10 fix as the pending one.
        store.inserirRastreamento(newest);
        store.removerRastreamento(newest);
        assertEquals(10, store.obterRastreamentoPendente().getLatitude(), 0);
    }
}
