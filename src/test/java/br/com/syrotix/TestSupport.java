package br.com.syrotix;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.os.PowerManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import br.com.syrotix.cachemanager.ActivityCacheManager;
import br.com.syrotix.view.MainView;

import futura.android.basedados.br.BaseDados;
import futura.android.util.br.FuncoesUteis;

import genericFutura.bd.cadastro.ParametrosDB;

/** Estado comum dos testes: o aparelho como uma ativação bem-sucedida o deixaria. */
public final class TestSupport {
    public static final int EMPRESA = 1;
    public static final int CLIENTE = 1;

    private TestSupport() {
    }

    /**
     * Parâmetros do aparelho ativado (servidor em 127.0.0.1:porta) e a empresa do aparelho; a API de
     * notificações (endereço do aplicativo) apontada para o mesmo stand-in pela preferência.
     */
    public static void ativarDispositivo(int porta) {
        apontarApiNotificacao(porta);
        sql("insert into cadastro (_id, fantasia, e_mail, chk_empresa, status) values (" + EMPRESA + ", 'Loja Centro', 'loja@empresa.example', 1, 0)",
                "insert into parametros_dispositivo (_id, fk_empresa, servidor_ip, servidor_porta, servidor_usuario, servidor_senha, servidor_id_cliente) "
                        + "values (1, " + EMPRESA + ", '127.0.0.1', " + porta + ", 'futura', 'futura', " + CLIENTE + ")");
        ParametrosDB.getInstance().LoadParametros(app());
    }

    public static void apontarApiNotificacao(int porta) {
        FuncoesUteis.getSharedPreferences().edit().putString("http://util-api.example", "http://127.0.0.1:" + porta).commit();
    }

    /**
     * Permissões obrigatórias concedidas e aplicativo fora da otimização de bateria; nenhuma tela
     * de um teste anterior fica registrada como aberta.
     */
    public static void liberarAparelho() {
        ActivityCacheManager.finishAllActivities();
        Application app = app();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.VIBRATE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PowerManager pm = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        shadowOf(pm).setIgnoringBatteryOptimizations(app.getPackageName(), true);
    }

    /** Servidor de replicação (stand-in) em 127.0.0.1, numa porta livre; devolve a porta. */
    public static int iniciarServidor() throws Exception {
        return servidor.Servidor.iniciar(0);
    }

    public static void pararServidor() throws Exception {
        servidor.Servidor.parar();
    }

    /**
     * A tela principal. Com o servidor no ar, espera a recusa do uso do terminal, que chega em
     * segundo plano, para que ela não caia por cima dos diálogos das telas seguintes.
     */
    public static MainView abrirInicio() throws InterruptedException {
        MainView main = Robolectric.buildActivity(MainView.class).setup().get();
        aguardar(() -> servidor.Servidor.getBanco() == null || ShadowAlertDialog.getLatestAlertDialog() != null);
        return main;
    }

    public static void sql(String... comandos) {
        for (String comando : comandos)
            BaseDados.getInstance().getDB().execSQL(comando);
    }

    /** Primeira coluna da primeira linha no banco do aparelho; null sem linhas. */
    public static String local(String sql) {
        try (Cursor c = BaseDados.getInstance().select(sql, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** Primeira coluna da primeira linha no banco do servidor (stand-in); null sem linhas. */
    public static String servidor(String sql) {
        try (ResultSet rs = servidor.Servidor.getBanco().createStatement().executeQuery(sql)) {
            return rs.next() ? rs.getString(1) : null;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public static void esperar(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Deixa a thread principal e as de segundo plano andarem até a condição valer, por até 60 s de
     * relógio (máquinas lentas ou carregadas); devolve a condição.
     */
    public static boolean aguardar(BooleanSupplier condicao) {
        long limite = System.currentTimeMillis() + 60000;
        while (!condicao.getAsBoolean()) {
            if (System.currentTimeMillis() > limite)
                return false;
            esperar(100);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return true;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
