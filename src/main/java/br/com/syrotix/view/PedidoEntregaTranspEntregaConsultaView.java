/*
 * Lists transporter-delivery orders returned by a server query and lets the user open one, either
 * by tapping its card or by scanning a code. The query object and the fields of an open filter
 * dialog live in a Controle instance that is saved with the activity and restored in onCreate, so
 * results and the dialog survive recreation. The first onResume after creation runs the query with
 * default parameters, and confirming the filter dialog reruns it through onSetFiltro. Opening an
 * order chains replication steps (access key to order ID, delivery check, receiving the order),
 * then checks the local item count before launching the order screen.
 */
package br.com.syrotix.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.syrotix.R;
import br.com.syrotix.dialog.replicacao.consulta.venda.PedidoControleEntregaFiltrosDialog;
import br.com.syrotix.lib.tipo.TiposPedido;
import br.com.syrotix.replicador.consulta.PedidoControleEntregaConsultaServidor;
import br.com.syrotix.replicador.consulta.PedidoVendaLogConsultaServidor;
import br.com.syrotix.replicador.controle.ControleReplicacaoPedido;

import com.embarcadero.javaandroid.DBXException;

import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.BaseDados;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import genericFutura.bd.pedido.PedidoConsultaDB;
import genericFutura.dialog.FiltrosDialog;
import genericFutura.model.geral.Parametros;
import genericFutura.replicador.controle.ControleReplicacaoCnsPedidoChaveAcesso;
import genericFutura.replicador.controle.ControleReplicacaoVerificarPedidoEntrega;
import genericFutura.replicador.core.ReplicadorSincronoRunnable;
import genericFutura.utils.GenericUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class PedidoEntregaTranspEntregaConsultaView
    extends NavigationDrawerView
    implements FiltrosDialog.FiltrosDialogListener
{

// ------------------------- CAMPOS PÚBLICOS -------------------------
  private static final String OBJECT_CONTROLE = "object_controle";
  /**
   * Requisição para a activity de leitura de QR Code
   */
  public static final int REQUEST_QR_CODE = 2;

// ------------------------- CAMPOS PRIVADOS -------------------------
  private RecyclerView            recyclerView            = null;
  /**
   * Tells onResume whether to query. It is set in iniciarComponentes so the first resume queries,
   * cleared after each resume, cleared again when a scan result arrives so returning from the
   * scanner does not re-query, and set before the order screen starts so returning from it
   * refreshes the list.
   */
  private boolean                 mConsultar;
  /**
   * One instance is reused by every abrirPedido call, and each call overwrites its type, order ID
   * and completion callback.
   */
  private ControleReplicacaoPedido mControleReplicacaoPedido;
  /**
   * Holds everything that must outlive recreation; the adapter and getResultado read the list
   * straight from it.
   */
  private Controle mControle;

  /**
   * Bundles the server query and the open filter fields so a single object can be saved and
   * restored.
   */
  private static class Controle
  {
    public PedidoControleEntregaConsultaServidor mConsulta;
    /**
     * Non-null only while the filter dialog is showing: abrirFiltros sets it and the dismiss
     * listener clears it, so onStart uses it to decide whether to reopen the dialog.
     */
    public FiltrosDialog.Campos                  mFiltroCampos;
  }

// ------------------------- MÉTODOS PÚBLICOS -------------------------

  // -----------------------------------------------------------------------------------------

  /*
   * (non-Javadoc)
   * 
   * @see android.app.Activity#onCreate(android.os.Bundle)
   */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // A restored Controle keeps the previous query parameters and result; a fresh one starts with
    // an empty query.
    if (hasSavedInstance())
    {
      mControle = (Controle)popObject(OBJECT_CONTROLE);
    }
    if(mControle == null)
    {
      mControle = new Controle();
      mControle.mConsulta = new PedidoControleEntregaConsultaServidor();
    }

    // Created fresh on every onCreate and not saved, unlike mControle.
    mControleReplicacaoPedido = new ControleReplicacaoPedido();

    iniciarComponentes();
  }

  @Override
  public int getLayoutId()
  {
    return R.layout.activity_pedido_controle_entrega_consulta_view;
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // Runs only on the first resume after creation or after returning from the order screen, then
    // resets the flag.
    if (mConsultar)
      iniciarConsulta();
    mConsultar = false;
  }

  // -----------------------------------------------------------------------------------------
  /**
   * Inicia a consulta populando os dados caso não haja
   */
  private void iniciarConsulta()
  {
    // Caso a sessão tenha resultado, popula os dados
    if (hasSavedInstance())
    {
      // With a restored result the list is only redrawn, with avisarVazio false, so no "no
      // records" toast appears on recreation.
      if (mControle.mConsulta.getResultado() != null)
      {
        atualizarConsulta(false);
      }
    }
    // Caso contrário executa a consulta
    else
    {
      setConsultaDefault();
    }

    // The callback is installed on every call, also after restoring, so a query still running in
    // the restored object reports to this activity. Both outcomes unlock orientation, locked in
    // consultar, and redraw the list, warning if there is no result.
    mControle.mConsulta.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada()
    {
      @Override
      public void OnSucesso()
      {
        GenericUtils.unlockOrientationChange(PedidoEntregaTranspEntregaConsultaView.this);
        atualizarConsulta(true);
      }

      @Override
      public void OnErro(String ex)
      {
        GenericUtils.unlockOrientationChange(PedidoEntregaTranspEntregaConsultaView.this);
        atualizarConsulta(true);
        MensagemView.show(PedidoEntregaTranspEntregaConsultaView.this, ex, MensagemView.MensageTipo.ERRO);
      }
    });

    // A fresh start applies the defaults and queries at once; a restored one keeps its result and
    // parameters.
    if (!hasSavedInstance())
    {
      setConsultaDefault();
      try
      {
        // Only DBXException is caught here, and the error is shown as a message.
        mControle.mConsulta.consultar(this);
      }
      catch (DBXException e)
      {
        MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
      }
    }

  }

  // -----------------------------------------------------------------------------------------
  @Override
  protected void onSaveObjects()
  {
    // Stores mControle before the base class saves its own objects, so popObject finds it in
    // onCreate.
    putObject(OBJECT_CONTROLE, mControle);
    super.onSaveObjects();
  }

  // -----------------------------------------------------------------------------------------
  /*
   * (non-Javadoc)
   * 
   * @see android.app.Activity#onStart()
   */
  @Override
  protected void onStart()
  {
    super.onStart();

    // restaura filtros
    if (hasSavedInstance())
    {
      // A non-null mFiltroCampos means the dialog was open when the activity was torn down, so it
      // is reopened without animation using the saved fields.
      if (mControle.mFiltroCampos != null)
      {
        abrirFiltros(false);
      }
    }
  }

  // -----------------------------------------------------------------------------------------
  /*
   * (non-Javadoc)
   * 
   * @see android.app.Activity#onNewIntent(android.content.Intent)
   */
  @Override
  protected void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
  }

// ------------------------- MÉTODOS PRIVADOS -------------------------

  // -----------------------------------------------------------------------------------------

  private void iniciarComponentes()
  {
    // inicia componentes
    mConsultar = true;
    recyclerView = findViewById(R.id.PedidoControleEntregaConsultaView_rvRegistros);

    // Phones get a single column, tablets a two-column grid.
    if(!FuncoesUteis.isDispositivoTablet(this))
    {
      recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }
    else
    {
      recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
    }

    // The adapter holds no copy of the data; it reads getResultado on each call.
    recyclerView.setAdapter(new PedidoEntregaTranspAdapter());

  }

  // -----------------------------------------------------------------------------------------
  /** Executa a consulta com os filtros atuais */
  private void consultar()
  {
    try
    {
      // Orientation stays locked while the query runs and is unlocked by the completion callback,
      // or right here if starting the query throws.
      GenericUtils.lockOrientationChange(this);
      mControle.mConsulta.consultar(this);
    }
    catch (Exception ex)
    {
      GenericUtils.unlockOrientationChange(this);
      MensagemView.show(this, FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
    }

  }

  // -----------------------------------------------------------------------------------------
  /** Atualiza a lista de resultados */
  private void atualizarConsulta(boolean avisarVazio)
  {
    // A null result means no query result is available. The "no records" toast appears only when
    // the caller asks for it with avisarVazio.
    if (getResultado() != null)
    {
      // notifyDataSetChanged makes the adapter rebind every row from the current result list.
      RecyclerView rvList = findViewById(R.id.PedidoControleEntregaConsultaView_rvRegistros);
      rvList.getAdapter().notifyDataSetChanged();

    }
    else if (avisarVazio)
    {
      Toast.makeText(this, R.string.nenhum_registro_encontrado, Toast.LENGTH_SHORT).show();
    }
  }

  // -----------------------------------------------------------------------------------------
  private void abrirFiltros()
  {
    abrirFiltros(true);
  }

  // -----------------------------------------------------------------------------------------
  /** Abre o diálogo de filtros, restaurando os campos salvos */
  private void abrirFiltros(boolean animar)
  {
    final PedidoControleEntregaFiltrosDialog dialog = new PedidoControleEntregaFiltrosDialog(this, this,
            mControle.mConsulta, findViewById(R.id.menu_pedido_entrega_filtros));

    // Saved fields from an earlier dialog are copied into the new one before it is shown.
    if (mControle.mFiltroCampos != null)
    {
      dialog.setCampos(mControle.mFiltroCampos);
    }
    // Keeps a reference to the dialog's live fields so onSaveObjects captures what the user has
    // typed while the dialog is open.
    mControle.mFiltroCampos = dialog.getCampos();

    // Dismissing clears the saved fields, so onStart does not reopen a dialog the user closed.
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
    {
      @Override
      public void onDismiss(DialogInterface dialogInterface)
      {
        mControle.mFiltroCampos = null;
      }
    });

    // The animated show is posted to the filter menu view to run on a later UI pass; the restore
    // path shows it at once with animation turned off.
    if (animar)
    {
      findViewById(R.id.menu_pedido_entrega_filtros).post(new Runnable()
      {
        @Override
        public void run()
        {
          dialog.show();
        }
      });
    }
    else
    {
      dialog.setAnimationOnShow(false);
      dialog.show();
    }
  }

  // -----------------------------------------------------------------------------------------
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.menu_pedido_entrega, menu);
    return true;
  }

  // -----------------------------------------------------------------------------------------
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
      case R.id.menu_pedido_entrega_barcode:
          abrirCodeReader();

          break;

      case R.id.menu_pedido_entrega_filtros:
        abrirFiltros();
        break;

      default:
        break;
    }

    // Every item, including unknown ids, is reported as handled.
    return true;
  }

  private void abrirCodeReader()
  {
    Intent intent = new Intent(this, QrCodePedidoActivity.class);
    // Clears all launch flags; the scan result comes back in onActivityResult under
    // REQUEST_QR_CODE.
    intent.setFlags(0);
    startActivityForResult( intent, REQUEST_QR_CODE);
  }

  /**
   * Asks the server for the order matching a scanned access key and, on success, continues with
   * consultaPedido using the order ID it returned. A server error shows its message; an exception
   * while starting shows "order not found".
   */
  private void consultaPedidoChaveAcesso(final String chaveAcesso)
  {
    try
    {
      final ControleReplicacaoCnsPedidoChaveAcesso controle = new ControleReplicacaoCnsPedidoChaveAcesso();
      controle.setChaveAcesso(chaveAcesso);
      controle.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada()
      {
        @Override
        public void OnSucesso()
        {
          consultaPedido(controle.getPedidoID());
        }

        @Override
        public void OnErro(String ex)
        {
          MensagemView.show(PedidoEntregaTranspEntregaConsultaView.this, ex, MensagemView.MensageTipo.ERRO);
        }
      });
      controle.execute(this);
    }
    catch (Exception e)
    {
      MensagemView.show(this, "Pedido não localizado!", MensagemView.MensageTipo.ERRO);
    }
  }

  /**
   * Runs the server check for the order as a transporter delivery of the current company, and on
   * success opens the order with the ID the check returned.
   */
  private void consultaPedido(Integer PedidoID)
  {
    try
    {
      final ControleReplicacaoVerificarPedidoEntrega controle = new ControleReplicacaoVerificarPedidoEntrega();
      controle.setPedidoID(PedidoID);
      controle.setTipoControleEntrega(TiposPedido.TipoEntregaTipo.TRANSPORTADORA.ordinal());
      controle.setEmpresaID(Parametros.getInstace().getEmpresaInteger());
      controle.setEnviando(false);
      controle.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada()
      {
        @Override
        public void OnSucesso()
        {
          abrirPedido(controle.getPedidoID());
        }

        @Override
        public void OnErro(String ex)
        {
          MensagemView.show(PedidoEntregaTranspEntregaConsultaView.this, ex, MensagemView.MensageTipo.ERRO);
        }
      });

      controle.execute(this);
    }
    catch (Exception e)
    {
      MensagemView.show(this, "Pedido não localizado!", MensagemView.MensageTipo.ERRO);
    }
  }

  // -----------------------------------------------------------------------------------------
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    if (resultCode == android.app.Activity.RESULT_OK)
    {
      switch (requestCode)
      {
        case REQUEST_QR_CODE:
            // onActivityResult runs before onResume, so clearing the flag here keeps the list from
            // re-querying after the scanner closes.
            mConsultar = false;

            if(data != null)
            {
              String qr_code = data.getStringExtra("qr_code_codigo");
              try
              {
                // A 44-character code is treated as an access key; anything else is parsed as an
                // order ID, for example "1234" goes to consultaPedido(1234). A non-numeric or
                // missing code throws and falls into the catch below.
                if(qr_code.length() == 44)
                {
                  consultaPedidoChaveAcesso(qr_code);
                }
                else
                {
                  consultaPedido(Integer.valueOf(qr_code));
                }

              }
              catch (Exception e)
              {
                MensagemView.show(this, "Pedido não localizado!", MensagemView.MensageTipo.ERRO);
              }

            }

          break;
        default:
        break;
      }
    }
  }

  @Override
  public void onSetFiltro()
  {
    // Called when the filter dialog applies its fields to mControle.mConsulta; reruns the query
    // with them.
    consultar();
  }

  // -----------------------------------------------------------------------------------------
  /** Define o ícone de prioridade de entrega do item */
  private void atualizarPrioridadePedido(CardView itemView, TiposPedido.PrioridadeEntregaTipo prioridade)
  {
    // Each listed priority picks its own icon; any other value leaves the icon unchanged.
    switch (prioridade)
    {
      case BAIXA:
        ((ImageView)itemView.findViewById(R.id.PedidoEntrega_Pedido_prioridade)).setImageResource(R.drawable.ic_baixa);
        break;

      case ALTA:
        ((ImageView)itemView.findViewById(R.id.PedidoEntrega_Pedido_prioridade)).setImageResource(R.drawable.ic_alta);
        break;

      case MEDIA:
        ((ImageView)itemView.findViewById(R.id.PedidoEntrega_Pedido_prioridade)).setImageResource(R.drawable.ic_media);
        break;

      case URGENTE:
        ((ImageView)itemView.findViewById(R.id.PedidoEntrega_Pedido_prioridade)).setImageResource(R.drawable.ic_urgente);
        break;
    }
  }

  /**
   * Throws ExceptionRes when the order has no items in the local database, which stops abrirPedido
   * before the order screen opens.
   */
  private void validarPedido(Integer PedidoID)
          throws Exception
  {
    // Counts pedido_item rows whose fk_pedido equals the order ID; a null result or "0" means no
    // items, and a non-numeric value throws NumberFormatException.
    String qtd = BaseDados.getInstance().getLoockup(String.valueOf(PedidoID), "pedido_item", "fk_pedido","count(*)", null);

    if(qtd == null || Integer.valueOf(qtd) == 0)
    {
      throw new ExceptionRes(R.string.pedido_sem_produto);
    }
  }

  /**
   * Binds each row of getResultado to a card. Rows are maps keyed by column name, and the numeric
   * fields are parsed from their string values.
   */
  public class PedidoEntregaTranspAdapter
          extends RecyclerView.Adapter<ViewHolder>
  {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
      CardView itemView = (CardView)LayoutInflater.from
              (parent.getContext()).inflate(R.layout.pedido_entrega_item, parent, false);

      return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position)
    {
      // The map is final so the click listener below can read this row's id when tapped.
      final HashMap<String, String> registro = getResultado().get(position);
      ((TextView)holder.mCardView.findViewById(R.id.PedidoEntrega_Pedido_tvID)).setText(registro.get("id"));
      ((TextView)holder.mCardView.findViewById(R.id.PedidoEntrega_Pedido_tvCliente)).setText(registro.get("lkp_cliente"));
      ((TextView)holder.mCardView.findViewById(R.id.PedidoEntrega_Pedido_tvNroPedido)).setText(registro.get("nro_pedido"));
      ((TextView)holder.mCardView.findViewById(R.id.PedidoEntrega_Pedido_tvDtEmissao)).setText(registro.get("data_emissao"));
      ((TextView)holder.mCardView.findViewById(R.id.PedidoEntrega_Pedido_tvEmpresa)).setText(registro.get("lkp_empresa"));
      ((TextView)holder.mCardView.findViewById(R.id.PedidoEntrega_Pedido_tvValorTotal)).setText(registro.get("total_pedido"));
      ((TextView)holder.mCardView.findViewById(R.id.PedidoEntrega_Pedido_tvTipoEntrega)).setText(registro.get("lkp_sys_controle_entrega_tipo"));

      int origem = Integer.valueOf(registro.get("origem"));

      // An origin outside the enum's range shows an empty label instead of throwing.
      if(origem >= 0 && origem < TiposPedido.PedidoOrigem.values().length)
      {
        ((TextView)holder.mCardView.findViewById(R.id.PedidoEntrega_Pedido_tvOrigem)).setText(TiposPedido.PedidoOrigem.values()[origem].toString());
      }
      else
      {
        ((TextView)holder.mCardView.findViewById(R.id.PedidoEntrega_Pedido_tvOrigem)).setText("");
      }
      ((ImageView)holder.mCardView.findViewById(R.id.PedidoEntrega_Pedido_ReplicacaoEnvio)).setImageResource(R.drawable.ic_cloud_queue);

      // STATUS PEDIDO
      TiposPedido.PedidoEntregaStatus status =  TiposPedido.PedidoEntregaStatus.values()[Integer.valueOf(registro.get("status"))];

      // Status and priority are used directly as enum ordinals, so they must be valid indexes; for
      // example status "2" selects values()[2].
      atualizarStatusPedido(holder.mCardView, status);

      int prioridade = Integer.valueOf(registro.get("prioridade_entrega"));

      atualizarPrioridadePedido(holder.mCardView, TiposPedido.PrioridadeEntregaTipo.values()[prioridade]);

      // Tapping a card starts the same open flow as a scanned code, skipping the server delivery
      // check.
      holder.mCardView.findViewById(R.id.lyPedidoEntregaLayout).setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          abrirPedido(Integer.valueOf(registro.get("id")));
        }
      });

    }

    @Override
    public int getItemCount()
    {
      // Before any query has returned the result is null and the list shows no rows.
      if (getResultado() == null)
      {
        return 0;
      }
      return getResultado().size();
    }

  }

  /**
   * Keeps the inflated card; bind looks up its child views by id each time.
   */
  public class ViewHolder extends RecyclerView.ViewHolder
  {
    public CardView mCardView;

    public ViewHolder(CardView itemView)
    {
      super(itemView);

      mCardView = itemView;
    }

  }

  /**
   * Returns the query's list itself, so changes to it show up after the next notifyDataSetChanged.
   */
  public ArrayList<HashMap<String, String>> getResultado()
  {
    return mControle.mConsulta.getResultado();
  }

  /**
   * Sets company from Parametros, the last 30 days up to today filtered by emission date and
   * ordered by it, transporter delivery type, priority -1, not sending, and pending delivery
   * status.
   */
  private void setConsultaDefault()
  {
    try
    {
      mControle.mConsulta.setpEmpresaId(Parametros.getInstace().getEmpresaInteger());
      mControle.mConsulta.setpPeriodoInicial(FuncoesUteis.getDateRetroativo(30));
      mControle.mConsulta.setpPeriodoFinal(FuncoesUteis.getCurrentDate());
      mControle.mConsulta.setpNroPedido(null);
      mControle.mConsulta.setpPeriodo(PedidoConsultaDB.PeriodoTipo.EMISSAO.ordinal());
      mControle.mConsulta.setpOrdenacao(TiposPedido.EntregaOrdenacao.DATA_EMISSAO.ordinal());
      mControle.mConsulta.setpTipoEntregaTipo(TiposPedido.ControleEntregaTipo.TRANSPORTADORA.ordinal());
      mControle.mConsulta.setpPrioridade(-1);
      mControle.mConsulta.setpEnviando(false);
      mControle.mConsulta.setpEntregaStatus(PedidoVendaLogConsultaServidor.PedidoEntregaStatus.PENDENTE.ordinal());
    }
    catch (Exception e)
    {
      // A failure is only logged, so parameters set before the exception keep their new values and
      // the rest keep their old ones.
      Log.d(this.getClass().getSimpleName(), "setConsultaDefault");
    }
  }

  /**
   * Receives the order from the server into the local database, then validates it and opens the
   * transporter order screen. Errors from the replication and from validation are shown as
   * messages, and the screen is not opened.
   */
  private void abrirPedido(final Integer pId)
  {
    try
    {
      mControleReplicacaoPedido.setTipo(br.com.syrotix.replicador.core.ReplicadorSincronoRunnable.OperacaoTipo.RECEBER_PEDIDO);
      mControleReplicacaoPedido.setPedidoID(pId);
      mControleReplicacaoPedido.setOnFinalizada(new br.com.syrotix.replicador.core.ReplicadorSincronoRunnable.ReplicacaoFinalizada()
      {
        @Override
        public void OnSucesso()
        {

          try
          {
            // A null or zero ID after a successful replication is treated as a failure to open the
            // order.
            if(mControleReplicacaoPedido.getPedidoID() == null || mControleReplicacaoPedido.getPedidoID() == 0)
            {
              throw new ExceptionRes(R.string.erro_ao_abrir_pedido);
            }

            // Checks items using the ID passed in, while the intent below carries the ID held by
            // the replication control.
            validarPedido(pId);

            Intent intent = new Intent(PedidoEntregaTranspEntregaConsultaView.this, PedidoEntregaTranspView.class);

            intent.putExtra("tipo", TiposPedido.TipoEntregaTipo.TRANSPORTADORA);
            intent.putExtra("id", mControleReplicacaoPedido.getPedidoID());
            // Set before launching so the list is queried again when the user returns.
            mConsultar = true;
            startActivity(intent);
          }
          catch (Exception ex)
          {
            MensagemView.show(PedidoEntregaTranspEntregaConsultaView.this, FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
          }
        }

        @Override
        public void OnErro(String ex)
        {
          MensagemView.show(PedidoEntregaTranspEntregaConsultaView.this, ex, MensagemView.MensageTipo.ERRO);
        }
      });

      mControleReplicacaoPedido.execute(this);

    }
    catch (Exception ex)
    {
      MensagemView.show(this, FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
    }
  }

  /**
   * Colors the status strip from the theme attribute for the status; a status not listed leaves
   * the strip's background as it was.
   */
  private void atualizarStatusPedido(CardView itemView, TiposPedido.PedidoEntregaStatus status)
  {
    switch (status)
    {
      case SEM_ENTREGA:
        itemView.findViewById(R.id.lyPedidoStatus).setBackgroundColor
                (getIconColor(TiposPedido.PedidoEntregaStatus.SEM_ENTREGA));
        break;
      case PARCIAL_ENTREGUE:
         itemView.findViewById(R.id.lyPedidoStatus).setBackgroundColor
                 (getIconColor(TiposPedido.PedidoEntregaStatus.PARCIAL_ENTREGUE));
        break;
      case ENTREGUE:
          itemView.findViewById(R.id.lyPedidoStatus).setBackgroundColor
                  (getIconColor(TiposPedido.PedidoEntregaStatus.ENTREGUE));
          break;
      case ENVIADO:
        itemView.findViewById(R.id.lyPedidoStatus).setBackgroundColor
                (getIconColor(TiposPedido.PedidoEntregaStatus.ENVIADO));
        break;
      case PARCIAL_ENVIADO:
          itemView.findViewById(R.id.lyPedidoStatus).setBackgroundColor
                  (getIconColor(TiposPedido.PedidoEntregaStatus.PARCIAL_ENVIADO));
        break;
      default:
          break;

    }
  }

  /**
   * Reads the theme attribute matching the status into a TypedArray, takes its first color with 0
   * as the fallback, and recycles the array before returning.
   */
  private int getIconColor(TiposPedido.PedidoEntregaStatus status)
  {
    TypedArray a = null;
    TypedValue tv = new TypedValue();
    int cor = tv.data;

    switch (status)
    {
      case SEM_ENTREGA:
        a = obtainStyledAttributes(cor, new int[]{R.attr.PedidoEntregaSemEntregaColor});
        break;

      case PARCIAL_ENTREGUE:
        a = obtainStyledAttributes(cor, new int[]{R.attr.PedidoEntregaParcialEntregueColor});
        break;

      case ENTREGUE:
        a = obtainStyledAttributes(cor, new int[]{R.attr.PedidoEntregaEntregueColor});
        break;

      case ENVIADO:
        a = obtainStyledAttributes(cor, new int[]{R.attr.PedidoEntregaEnviadoColor});
        break;

      case PARCIAL_ENVIADO:
        a = obtainStyledAttributes(cor, new int[]{R.attr.PedidoEntregaParcialEnviadoColor});
        break;

      default:
        a = null;
        break;
    }

    // Index 0 is the only attribute requested, and 0 is returned when it holds no color.
    int result = a.getColor(0, 0);
    a.recycle();

    return result;
  }

}
