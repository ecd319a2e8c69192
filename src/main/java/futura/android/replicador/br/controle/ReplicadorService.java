/*
 * Runs replication as a bound, sticky Android service. onCreate starts a dedicated HandlerThread
 * and posts a self-rescheduling runnable, so each cycle sends pending device records, then pulls
 * replicated tables, then waits INTERVALO before the next cycle. Cycles run one at a time on that
 * single thread. The only state they share with callers is mUltimoErro, which the cycle writes and
 * the binder interface reads. onDestroy removes the pending cycle and quits the thread, while the
 * read methods query the controller and local database on the caller's own thread.
 */
package futura.android.replicador.br.controle;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;

import futura.android.basedados.br.BaseDados;

import genericFutura.model.geral.Parametros;
import genericFutura.replicador.controle.ControleReplicacaoEnvioRegistro;
import genericFutura.replicador.controle.ControleReplicacaoReceberTabelas;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Replicação em segundo plano: a cada ciclo envia os registros pendentes do aparelho e recebe as
 * tabelas replicadas do servidor. O monitor (ReplicacaoView) se liga a ele pelo ReplicadorBinder.
 */
public class ReplicadorService extends Service implements ReplicadorServiceInterface {
    /**
     * Five minutes in milliseconds: 5 × 60 × 1000 = 300000. The delay is counted from the end of
     * one cycle, because postDelayed runs only after replicar returns.
     */
    private static final long INTERVALO = 5 * 60 * 1000;

    /**
     * onBind hands this to clients that bind to the service. getInterface returns the running
     * service itself, so the client calls its methods directly through the interface.
     */
    public class ReplicadorBinder extends Binder {
        public ReplicadorServiceInterface getInterface() {
            return ReplicadorService.this;
        }
    }

    private final IBinder mBinder = new ReplicadorBinder();
    private HandlerThread mThread;
    private Handler mHandler;
    /**
     * Volatile because the replication thread writes it and getUltimoErro reads it from whatever
     * thread the client calls on.
     */
    private volatile String mUltimoErro;

    /**
     * The runnable reposts itself after each run, so cycles never overlap. replicar catches
     * Exception, so a failed cycle still reaches the repost.
     */
    private final Runnable mCiclo = new Runnable() {
        @Override
        public void run() {
            replicar();
            mHandler.postDelayed(this, INTERVALO);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The thread must be started before getLooper is called, and the handler bound to that
        // looper, before the first cycle is posted. The first cycle runs right away, not after
        // INTERVALO.
        mThread = new HandlerThread("ReplicadorService");
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
        mHandler.post(mCiclo);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed. onCreate then
        // starts a new cycle chain.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // Removing the callback first drops a queued cycle, and quit then ends the looper. A cycle
        // that is already running still finishes.
        mHandler.removeCallbacks(mCiclo);
        mThread.quit();
        super.onDestroy();
    }

    /** Um ciclo: envia o que está pendente e depois recebe as tabelas (só com o aparelho ativado). */
    void replicar() {
        // The cycle is skipped while the device has no client id, but mCiclo still schedules the
        // next one.
        if (Parametros.getInstace().getServidor_Id_Cliente() == null)
            return;
        try {
            ControleReplicacaoEnvioRegistro envio = new ControleReplicacaoEnvioRegistro();
            // Sending happens only when pending records exist, and always before receiving. Both
            // calls block this background thread until they finish.
            if (envio.BuscaRegistroPendente())
                envio.executarSincrono();
            new ControleReplicacaoReceberTabelas().executarSincrono();
            // A successful cycle clears the previous error, so getUltimoErro reflects only the
            // latest cycle.
            mUltimoErro = null;
        } catch (Exception e) {
            Log.e("ReplicadorService", "replicar", e);
            // The exception is logged and its message is kept for the monitor. The cycle chain
            // continues.
            mUltimoErro = e.getMessage();
        }
    }

    //region ReplicadorServiceInterface
    @Override
    public ArrayList<HashMap<String, String>> getRegistrosAguardandoEnvio() {
        return ControleReplicacaoEnvioRegistro.getPendentes();
    }

    @Override
    public ArrayList<HashMap<String, String>> getTabelasRecebidas() {
        ArrayList<HashMap<String, String>> tabelas = new ArrayList<>();
        // Try-with-resources closes the cursor even if a read throws. Columns are read by position
        // in the select order tabela, registros, data_hora, and rows come sorted by table name. An
        // empty table yields an empty list.
        try (Cursor c = BaseDados.getInstance().select("select tabela, registros, data_hora from replicacao_recebimento order by tabela", null)) {
            while (c.moveToNext()) {
                HashMap<String, String> linha = new HashMap<>();
                linha.put("TABELA", c.getString(0));
                linha.put("REGISTROS", c.getString(1));
                linha.put("DATA_HORA", c.getString(2));
                tabelas.add(linha);
            }
        }
        return tabelas;
    }

    @Override
    public String getUltimoErro() {
        return mUltimoErro;
    }
    //endregion
}
