/*
 * Fetches a printable document for an order from the server, saves it as a file in the app cache
 * and reports the file's path. execute records the Activity before the run starts. executar
 * fetches and writes the file and stores its path in mArquivo. The completion handler installed in
 * the constructor passes that path to the callback on success, or shows the error in that
 * Activity.
 */
package br.com.syrotix.replicador.controle;

import android.app.Activity;
import android.util.Base64;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.TJSONObject;

import futura.android.application.br.ApplicationContext;
import futura.android.mensage.br.MensagemView;

import genericFutura.replicador.controle.ControleReplicacao;
import genericFutura.replicador.core.ReplicadorSincronoRunnable;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Baixa do servidor o documento do pedido no layout setLayoutID (0 = o padrão do servidor) para um
 * arquivo do aparelho (pasta impressao/ do cache, compartilhada pelo FileProvider) e entrega o caminho
 * a IOnDownloadCompleted; um erro é mostrado na Activity.
 */
public class ControleReplicacaoImpressaoTexto extends ControleReplicacao {

    public interface IOnDownloadCompleted {
        void onSucess(String pFileName);
    }

    public static final String PASTA = "impressao";

    private int mPedido;
    private int mLayoutID;
    private IOnDownloadCompleted mInterface;
    private Activity mActivity;
    private String mArquivo;

    public ControleReplicacaoImpressaoTexto() {
        setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                if (mInterface != null)
                    mInterface.onSucess(mArquivo);
            }

            @Override
            public void OnErro(String mensagem) {
                MensagemView.show(mActivity, mensagem, MensagemView.MensageTipo.ERRO);
            }
        });
    }

    public void setPedido(int pedido) {
        mPedido = pedido;
    }

    public void setLayoutID(int layoutID) {
        mLayoutID = layoutID;
    }

    public void setInterface(IOnDownloadCompleted pInterface) {
        mInterface = pInterface;
    }

    @Override
    public void execute(Activity activity) {
        // Stored before the run starts so that OnErro has a window to show its message in.
        mActivity = activity;
        super.execute(activity);
    }

    @Override
    protected void executar(DSProxy.TfOtr_ServerMethodsUnit servidor) throws Exception {
        // The first element of the result must be a JSON object with ARQUIVO, a file name, and
        // CONTEUDO, the Base64 content.
        TJSONObject documento = (TJSONObject) servidor.executar("ImpressaoTexto", mPedido, mLayoutID).get(0);
        File pasta = new File(ApplicationContext.get().getCacheDir(), PASTA);
        if (!pasta.isDirectory() && !pasta.mkdirs())
            throw new Exception("Não foi possível criar a pasta " + pasta);
        // Only the last path segment of ARQUIVO is kept, so a server name such as dir/x.txt lands
        // as impressao/x.txt. FileOutputStream overwrites an existing file of that name.
        File arquivo = new File(pasta, new File(documento.getString("ARQUIVO")).getName());
        try (FileOutputStream out = new FileOutputStream(arquivo)) {
            out.write(Base64.decode(documento.getString("CONTEUDO"), Base64.DEFAULT));
        }
        // mArquivo receives a path only after the decoded content has been fully written and the
        // stream closed.
        mArquivo = arquivo.getAbsolutePath();
    }
}
