/*
 * Base activity that places a subclass's layout inside a navigation drawer and fills the drawer
 * header with the name and e-mail of the logged user or the company. On each resume it updates the
 * menu items from permissions and editing state. Navigation is driven by the shared
 * ControleActivityFuturaMobile.ITEMS table: selecting an item opens its activity or an online
 * query, and back navigation walks that table's sub-activity chains to find the previous screen.
 * Screens opened on return receive mOnResultExtras plus the VOLTAR_EXTRA_NAME flag, which onResume
 * consumes to play the reverse transition. finish resets the owner entry's status to NORMAL unless
 * the activity sits past the first position of a chain.
 */
package br.com.syrotix.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import br.com.syrotix.R;
import br.com.syrotix.consulta.online.view.ConsultaOnLineItemView;
import br.com.syrotix.consulta.online.view.ConsultaOnLineView;
import br.com.syrotix.controle.ControleActivityFuturaMobile;

import com.google.android.material.navigation.NavigationView;

import futura.android.application.br.MobileApp;
import futura.android.basedados.br.BaseDados;
import futura.android.geral.Tipos;
import futura.android.util.br.FuncoesUteis;

import genericFutura.controleacesso.ControleAcesso;
import genericFutura.geral.ControleCaixa;
import genericFutura.geral.PedidoWTF;
import genericFutura.model.geral.Parametros;
import genericFutura.view.ImageCompatView;

public abstract class NavigationDrawerView extends BaseActivityFuturaMobile implements NavigationView.OnNavigationItemSelectedListener
{
	/**
	 * Set by voltarActivity. onResume removes it after playing the left-to-right transition, so a
	 * later resume of the same screen plays no return animation.
	 */
	public static final String VOLTAR_EXTRA_NAME = "activity_voltar";

	/**
	 * Copied into every intent built by voltarActivity. It is created empty in onCreate, so it is
	 * null before that.
	 */
	private Bundle mOnResultExtras;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		FuncoesUteis.setViewScreen(this, R.layout.activity_navigation_drawer_view, FuncoesUteis.getOrientation(this));

		mOnResultExtras = new Bundle(); // Inicia os dados para retorno de alguma activity.

		DrawerLayout drawer = findViewById(R.id.drawer_layout);

		// Inflated with the drawer as parent only for layout params, since attachToRoot is false.
		// It is then added at index 0 so the content sits beneath the drawer panel.
		View content = this.getLayoutInflater().inflate(getLayoutId(), drawer, false);
		drawer.addView(content, 0);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
				R.string.AbrirMenuNavegacao, R.string.FecharMenuNavegacao)
		{
			@Override
			public void onDrawerClosed(View drawerView)
			{
				super.onDrawerClosed(drawerView);

				// Both drawer callbacks hide the soft keyboard, so a keyboard opened from a field
				// in the content does not stay over the drawer or remain after it closes.
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
				if (getWindow().getDecorView().getRootView() != null)
				{
					inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
				}
			}

			@Override
			public void onDrawerOpened(View drawerView)
			{
				super.onDrawerOpened(drawerView);

				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
				if (getWindow().getDecorView().getRootView() != null)
				{
					inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
				}
			}

		};
		drawer.addDrawerListener(toggle);
		// Aligns the toolbar's drawer icon with the drawer's current open state.
		toggle.syncState();

		NavigationView navigationView = findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);

		// Called only here, so a user change after creation is not shown in the header until the
		// activity is created again.
		setHeaderData(navigationView);

	}

	private void setHeaderData(NavigationView navigationView)
	{
		// Defaults that survive any exception below, because strNome and strEmail are only
		// overwritten at the end of the try block.
		String strNome = "Empresa Exemplo";
		String strEmail = "contato@empresa.example";

		try
		{
			BaseDados db = BaseDados.getInstance();
			Parametros parametros = Parametros.getInstace();

			// A user counts as logged in only when present with a non-zero id. A null id makes
			// equals throw, and the catch then keeps the defaults.
			boolean hasUser_current = !(ControleAcesso.getInstance().getUser_current() == null || ControleAcesso.getInstance().getUser_current().getId().equals(0));
			Integer fk_funcionario_empresa = parametros.getEmpresaInteger();
			Integer fk_funcionario = null;

			// Nome que será mostrado no menu navegação.
			String strNomeTemp;
			// Name priority is the logged user's name, then a non-blank company trade name, then
			// the default.
			if (hasUser_current)
			{
				strNomeTemp = ControleAcesso.getInstance().getUser_current().getNome();
			}
			else if (parametros.getEmpresaFantasia() != null && !parametros.getEmpresaFantasia().trim().equals(""))
			{
				strNomeTemp = parametros.getEmpresaFantasia();
			}
			else
			{
				strNomeTemp = "Empresa Exemplo";
			}

			// O email pode ser do funcionário logado, se houver. Se não houver será do cadastro da empresa (Padrão).
			String strEmailTemp = "";

			// O e-mail a ser usado é do funcionário logado.
			if (hasUser_current)
			{
				fk_funcionario = ControleAcesso.getInstance().getUser_current().getFk_funcionario();
				if (fk_funcionario != null && fk_funcionario != 0)
				{
					// Looks up the e_mail column of cadastro by _id. A blank result is normalized
					// to "" so the company fallback below runs.
					strEmailTemp = db.getLoockup(String.valueOf(fk_funcionario), "cadastro", "_id", "e_mail", null);
					if (strEmailTemp == null || strEmailTemp.trim().equals(""))
					{
						strEmailTemp = "";
					}
				}
			}

			// Sem e-mail do funcionário, usa o e-mail do cadastro da empresa.
			if (strEmailTemp.equals("") && fk_funcionario_empresa != null && fk_funcionario_empresa != 0)
			{
				String strEmailEmpresa = db.getLoockup(String.valueOf(fk_funcionario_empresa), "cadastro", "_id", "e_mail", null);
				if (strEmailEmpresa != null && !strEmailEmpresa.trim().equals(""))
				{
					strEmailTemp = strEmailEmpresa;
				}
			}

			if (!strEmailTemp.equals(""))
			{
				strEmail = strEmailTemp;
			}
			strNome = strNomeTemp;

		}
		catch (Exception ex)
		{
			Log.e("[NavigationDrawerView]", "setHeaderData", ex);
		}

		TextView tvNomeUsuario = navigationView.getHeaderView(0).findViewById(R.id.ActivityDrawerHeader_tvNome);
		tvNomeUsuario.setText(strNome);

		TextView tvEmailUsuario = navigationView.getHeaderView(0).findViewById(R.id.ActivityDrawerHeader_tvEmail);
		tvEmailUsuario.setText(strEmail);

	}

	protected void atualizarOpcoesNavigationMenu()
	{
		// Each ITEMS entry needs a matching item in the nav_view menu; otherwise findItem returns
		// null and the calls on item throw. Denied items are hidden. Other items are checked when
		// they match the current screen, and get the action-view marker when their owner is in
		// EDICAO or, for the order query, an order is being typed. onSetMenuItem runs last and can
		// override visibility or title.
		for (int i = 0; i < ControleActivityFuturaMobile.ITEMS.length; i++)
		{
			ControleActivityFuturaMobile.AppMenuItem menuItem = ControleActivityFuturaMobile.ITEMS[i];
			MenuItem item = ((NavigationView) findViewById(R.id.nav_view)).getMenu().findItem(menuItem.getMenuItemId());

			if (permissaoNegada(menuItem))
			{
				item.setVisible(false);
			}
			else
			{
				item.setChecked(isActivityAtual(menuItem) || isSubActivity(menuItem) || isSubActivityCnsOnline(menuItem));

				if ((getControleActivityOwner(menuItem.getActivityClass()).getStatus() == ControleActivityFuturaMobile.Status.EDICAO) || existePedidoEmDigitacao(menuItem.getActivityClass()))
				{
					item.setActionView(R.layout.navigation_drawer_action_layout);
				}
				else
				{
					item.setActionView(null);
				}

				onSetMenuItem(item, menuItem);

			}
		}

	}

	private boolean existePedidoEmDigitacao(Class classe)
	{
		// Only the order query screen reflects a pending order being typed.
		return classe == PedidoVendaConsultaView.class && PedidoWTF.existePedidoEmDigitacao();
	}

	/**
	 * Linear search for this class as a top-level entry. It returns null when the activity is only
	 * a sub-activity or absent from ITEMS, which voltarActivity treats as "finish".
	 */
	private ControleActivityFuturaMobile.AppMenuItem getAppMenuItem()
	{
		for (int i = 0; i < ControleActivityFuturaMobile.ITEMS.length; i++)
		{
			ControleActivityFuturaMobile.AppMenuItem item = ControleActivityFuturaMobile.ITEMS[i];
			if (this.getClass() == item.getActivityClass())
			{
				return item;
			}
		}
		return null;

	}

	/**
	 * Ajusta a visibilidade e o título de determinados itens do menu.
	 *
	 * @param item
	 * @param appMenuItem
	 */
	private void onSetMenuItem(MenuItem item, ControleActivityFuturaMobile.AppMenuItem appMenuItem)
	{
		// Simple conference and the six sales-process items are mutually exclusive. NAO shows the
		// first and hides the others, and any other value reverses this. The print list title uses
		// the long text while its owner is NORMAL, and the short one otherwise.
		switch (item.getItemId())
		{
			// Conferência simples só fica visível quando não há controle de processo de venda.
			case R.id.menu_conferencia:
			{
				Parametros parametros = Parametros.getInstace();
				if (parametros.getControlaProcessoVenda().equals(Tipos.ControlaProcessoVenda.NAO))
				{
					item.setVisible(true);
				}
				else
				{
					item.setVisible(false);
				}
			}
			break;

			// Itens do processo de venda só ficam visíveis quando há controle de processo de venda.
			case R.id.menu_retira:
			case R.id.menu_separacao:
			case R.id.menu_conferenciaprocessovenda:
			case R.id.menu_conferenciaentrega:
			case R.id.menu_entrega_propria:
			case R.id.menu_entrega_transportadora:
			{
				Parametros parametros = Parametros.getInstace();
				if (parametros.getControlaProcessoVenda().equals(Tipos.ControlaProcessoVenda.NAO))
				{
					item.setVisible(false);
				}
				else
				{
					item.setVisible(true);
				}
			}
			break;

			case R.id.menu_lista_impressao:
			{
				ControleActivityFuturaMobile.ActivityItemFuturaMobile activityItemFuturaMobile = getControleActivityOwner(appMenuItem.getActivityClass());
				if(activityItemFuturaMobile.getStatus() == ControleActivityFuturaMobile.Status.NORMAL) {
					item.setTitle(R.string.Lista_Impressao);
					
				} else {
					item.setTitle(R.string.Lista_Imp);
				}
			}
			break;
		}

	}

	private boolean permissaoNegada(ControleActivityFuturaMobile.AppMenuItem item)
	{
		// Denied when the item has a module and the user lacks permission for it. Cash items are
		// also hidden when cash control is off: menu_movimento_caixa with no module and
		// isControlaCaixa false gives true.
		boolean pNegada = item.getModuloAcesso() != null && !ControleAcesso.getInstance().permicao(item.getModuloAcesso());

		if (!pNegada && ((item.getMenuItemId() == R.id.menu_fechamento_caixa) || (item.getMenuItemId() == R.id.menu_movimento_caixa)))
		{
			return !ControleCaixa.isControlaCaixa();
		}

		return pNegada;

	}

	@Override
	public void onResume()
	{
		// The menu is refreshed before super.onResume, on every resume.
		if (getIntent().hasExtra(VOLTAR_EXTRA_NAME))
		{
			getIntent().removeExtra(VOLTAR_EXTRA_NAME);
			overridePendingTransition(R.anim.trans_activity_idle, R.anim.trans_activity_left_to_right);
		}

		atualizarOpcoesNavigationMenu();
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		// Replaces the stored intent so that onResume sees the VOLTAR_EXTRA_NAME extra of an
		// existing instance brought back to the front.
		setIntent(intent);
		super.onNewIntent(intent);
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item)
	{
		((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);

		// The loop does not break, so every ITEMS entry with this id acts. The four online query
		// ids open ConsultaOnLineView with a type, and all others go to onOpenMenuItemActivity.
		// Returning true marks the item as selected.
		for (int i = 0; i < ControleActivityFuturaMobile.ITEMS.length; i++)
		{
			ControleActivityFuturaMobile.AppMenuItem menuItem = ControleActivityFuturaMobile.ITEMS[i];

			if (menuItem.getMenuItemId() == item.getItemId())
			{
				switch (menuItem.getMenuItemId())
				{
					case R.id.menu_consulta_online_contas_pagar:
						AbrirConsultaOnline(menuItem.getMenuItemId(), ConsultaOnLineView.ConsultaOnlineTipo.CONTAS_PAGAR);
						break;

					case R.id.menu_consulta_online_contas_receber:
						AbrirConsultaOnline(menuItem.getMenuItemId(), ConsultaOnLineView.ConsultaOnlineTipo.CONTAS_RECEBER);
						break;

					case R.id.menu_consulta_online_vendas:
						AbrirConsultaOnline(menuItem.getMenuItemId(), ConsultaOnLineView.ConsultaOnlineTipo.VENDAS);
						break;

					case R.id.menu_consulta_online_mov_caixa:
						AbrirConsultaOnline(menuItem.getMenuItemId(), ConsultaOnLineView.ConsultaOnlineTipo.CONTAS_MOV_CAIXA);
						break;

					default:
						onOpenMenuItemActivity(menuItem);
						break;
				}

			}
		}

		return true;
	}

	@Override
	public void onBackPressed()
	{
		// Back first closes an open drawer and leaves the screen only on a second press.
		if (isDrawerOpen())
		{
			((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
		}
		else
		{
			voltar();
		}

	}

	@Override
	public void finish()
	{

		// Ends the owner's editing state. A third-level screen (position above 0 in a chain) keeps
		// the status, so an order under edit stays open.
		if (!isActivityTerceiroNivel())
		{
			getControleActivityOwner().setStatus(ControleActivityFuturaMobile.Status.NORMAL);
		}
		super.finish();
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode, Bundle options)
	{
		// Activities abertas com resposta não recebem as flags de navegação.
		if (intent.getComponent() != null)
		{
			if (!(intent.getComponent().getClassName().equals(ConsultaOnLineView.class.getName()) ||
					intent.getComponent().getClassName().equals(QrCodePedidoActivity.class.getName()) ||
					intent.getComponent().getClassName().equals(QrCodePedidoListaActivity.class.getName()) ||
					intent.getComponent().getClassName().equals(QrCodePedidoConferenciaActivity.class.getName()) ||
					intent.getComponent().getClassName().equals(QrCodePedidoSeparacaoActivity.class.getName()) ||
					intent.getComponent().getClassName().equals(AssinaturaDigitalView.class.getName())))
			{
				// A ImageCompatView usa singleTop para não criar uma nova instância caso já esteja no backstack
				// e evitar acúmulo de instâncias na pilha de activities.

				if (intent.getComponent() != null && intent.getComponent().getClassName().equals(ImageCompatView.class.getName()))
				{
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				}
				else
				{
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}

			}

			if (options == null)
			{
				// Default forward animation, used only when the caller passed no options.
				options = ActivityOptionsCompat.makeCustomAnimation(this, R.anim.trans_activity_right_to_left, R.anim.trans_activity_idle).toBundle();
			}

		}

		super.startActivityForResult(intent, requestCode, options);
	}

	/**
	 * Online query screens return to their caller. A top-level entry returns to MainView. Inside a
	 * chain, a screen returns to the previous position, or to the entry's activity from position
	 * 0. Example: with chain {A,B,C} under X, C goes to B and A goes to X. The first match in
	 * ITEMS order wins, and unknown classes go to MainView.
	 */
	protected void voltar()
	{
		// A consulta online volta para a consulta que a chamou.
		if (this.getClass() == ConsultaOnLineView.class || this.getClass() == ConsultaOnLineItemView.class)
		{
			voltarActivity(getCnsOnlineViewClass());
			return;
		}

		for (int g = 0; g < ControleActivityFuturaMobile.ITEMS.length; g++)
		{
			ControleActivityFuturaMobile.AppMenuItem item = ControleActivityFuturaMobile.ITEMS[g];

			if (item.getActivityClass() == this.getClass())
			{
				voltarActivity(MainView.class);
				return;
			}
			else if (item.getSubActivities() != null)
			{
				for (int i = 0; i < item.getSubActivities().length; i++)
				{
					for (int j = 0; j < item.getSubActivities()[i].length; j++)
					{
						if (item.getSubActivities()[i][j] == this.getClass())
						{
							if (j == 0)
							{
								voltarActivity(item.getActivityClass());
								return;
							}
							else
							{
								voltarActivity(item.getSubActivities()[i][j - 1]);
								return;
							}

						}

					}

				}

			}

		}

		voltarActivity(MainView.class);
	}

	/**
	 * The item view always returns to ConsultaOnLineView. The query view loads the class named in
	 * its parameters, and any failure (unknown name, failed cast) falls back to MainView.
	 */
	private Class getCnsOnlineViewClass()
	{
		try
		{
			if (this instanceof ConsultaOnLineItemView)
			{
				return ConsultaOnLineView.class;
			}
			return Class.forName(((ConsultaOnLineView) this).getParametros().getCnsActivity());
		}
		catch (Exception ex)
		{
			Log.d(this.getClass().getSimpleName(), "getCnsOnlineViewClass");
		}
		return MainView.class;
	}

	protected void voltarActivity(Class activity)
	{
		// Starts the target with the return extras and the return flag. The screen then finishes
		// unless its top-level entry has isFecharAoVoltar false, so sub-activities, with a null
		// appItem, always finish.
		Intent it = new Intent(this, activity);

		//Salva os extras para retorno.
		it.putExtras(mOnResultExtras);

		it.putExtra(VOLTAR_EXTRA_NAME, true);
		startActivity(it);

		ControleActivityFuturaMobile.AppMenuItem appItem = getAppMenuItem();
		if (appItem == null || appItem.isFecharAoVoltar())
		{
			finish();
		}

	}

	/**
	 * True only when this class appears at a position above 0 in some chain.
	 */
	private boolean isActivityTerceiroNivel()
	{
		// Possível que hajá activities no terceiro nível, caso seja uma delas, não fechará o pedido em processo de edição.
		for (int g = 0; g < ControleActivityFuturaMobile.ITEMS.length; g++)
		{
			Class[][] subActivities = ControleActivityFuturaMobile.ITEMS[g].getSubActivities();
			if (subActivities != null)
			{
				for (int i = 0; i < subActivities.length; i++)
				{
					for (int j = 0; j < subActivities[i].length; j++)
					{
						if (subActivities[i][j] == this.getClass())
						{
							if (j > 0)
							{
								return true;
							}

						}

					}

				}

			}

		}

		return false;
	}

	public boolean isDrawerOpen()
	{
		return ((DrawerLayout) findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START);
	}

	protected ControleActivityFuturaMobile.ActivityItemFuturaMobile getControleActivityOwner()
	{
		return getControleActivityOwner(this.getClass());
	}

	/** Activity para o qual o pedido está em edição ou vinculado. */
	protected ControleActivityFuturaMobile.ActivityItemFuturaMobile getControleActivityOwner(Class classItem)
	{
		// A sub-activity maps to its entry's control item, and a top-level activity maps to its
		// own. Entries are scanned in order, so the first entry holding the class wins. A class
		// found nowhere is looked up directly.
		for (int g = 0; g < ControleActivityFuturaMobile.ITEMS.length; g++)
		{
			ControleActivityFuturaMobile.AppMenuItem item = ControleActivityFuturaMobile.ITEMS[g];
			if (item.getSubActivities() != null)
			{
				for (int i = 0; i < item.getSubActivities().length; i++)
				{
					for (int j = 0; j < item.getSubActivities()[i].length; j++)
					{
						if (item.getSubActivities()[i][j] == classItem)
						{
							return (ControleActivityFuturaMobile.ActivityItemFuturaMobile) MobileApp.getInstance().getControleActivity().getItem(item.getActivityClass());
						}

					}

				}

			}

			if (item.getActivityClass() == classItem)
			{
				return (ControleActivityFuturaMobile.ActivityItemFuturaMobile) MobileApp.getInstance().getControleActivity().getItem(item.getActivityClass());
			}

		}

		return (ControleActivityFuturaMobile.ActivityItemFuturaMobile) MobileApp.getInstance().getControleActivity().getItem(classItem);
	}

	/** Limpa os dados de extras para retorno informados para a activity de destino. */
	public void clearOnResultExtras()
	{
		// Clears the extras for later returns only; intents already started keep their own copy.
		mOnResultExtras.clear();
	}

	/** Dados de extras que a activity anterior deseja retornar para a nova activity. */
	public Bundle getOnResultExtras()
	{
		return mOnResultExtras;
	}

	/**
	 * The subclass content layout that onCreate inflates into the drawer.
	 */
	public abstract int getLayoutId();

}
