/*
 * Runs a barcode-scanning screen that builds a list of restock products and returns it to the
 * screen that opened it. `execute` passes the existing items and a restock header as intent
 * extras, registers a one-shot receiver and starts the activity. Each code the base class decodes
 * reaches `setProdutoIntoList`, which loads the product through `PedidoItem` or a grade dialog,
 * appends it with the next sequence, re-sorts newest first and refreshes the `RecyclerView`. The
 * finish button broadcasts the list back, while back press broadcasts without it. Camera reading
 * is stopped while any dialog is open and restarted when it closes.
 */
package br.com.syrotix.barcodereader.ui.cameraNew;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.syrotix.R;
import br.com.syrotix.barcodereader.parcelable.BarcodeReaderProdutoParcelable;
import br.com.syrotix.barcodereader.parcelable.BarcodeReaderReposicaoParcelable;
import br.com.syrotix.dialog.BarcodeProdutoDialog;
import br.com.syrotix.produtograde.IProdutoGradeListener;
import br.com.syrotix.produtograde.IProdutoGradeResult;
import br.com.syrotix.produtograde.ProdutoGradeDialog;
import br.com.syrotix.produtograde.ProdutoGradeItemParcelable;
import br.com.syrotix.view.ReposicaoCadastroView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.exception.FuturaException;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.Formatadores;
import futura.android.util.br.FuncoesUteis;

import genericFutura.barcodereader.BarcodeCaptureActivity;
import genericFutura.model.geral.Parametros;
import genericFutura.model.pedido.PedidoItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ReposicaoBarcodeCaptureActivity extends BarcodeCaptureActivity {

	/**
	 * Action shared by the broadcast this activity sends on close and the receiver that `execute`
	 * registers, so both must keep the same string.
	 */
	private static final String REPOSICAO_BARCODE_INTENT_FILTER = "reposicao_barcode_intent_filter";
	private static final String REPOSICAO_BARCODE_EXTRA_PRODUTOS = "reposicao_barcode_extra_produtos";
	/**
	 * Stored in the caller's intent, not this activity's, so the caller's receiver can tell
	 * whether it has already delivered the list.
	 */
	private static final String REPOSICAO_BARCODE_EXTRA_EXECUTOU = "reposicao_barcode_extra_executou";
	private static final String REPOSICAO_BARCODE_EXTRA_REPOSICAO = "reposicao_barcode_extra_reposicao";

	/**
	 * Holds the entries shown and returned; it is taken by reference from the launching intent in
	 * `onCreate`, and the adapter reads it directly.
	 */
	private ArrayList<BarcodeReaderProdutoParcelable> mListaProdutos;
	private BarcodeArrayListAdapter mBarcodeProdutos;
	/**
	 * Torch state flipped by the flash icon; it starts false, so the first tap asks `setFlash` to
	 * turn the light on.
	 */
	private boolean mFlash;

	@Override
	public int getLayoutId() {
		return R.layout.activity_reposicao_barcode_capture;
	}

	@Override
	public int getCaptureRegionLayoutId() {
		return R.id.ReposicaoBarcodeCaptureActivity_lyCaptureRegion;
	}

	@Override
	public int getMainLayoutId() {
		return R.id.ReposicaoBarcodeCaptureActivity_lyMain;
	}

	/**
	 * Picks the preview view from the configured reader type, showing one preview and hiding the
	 * other. The default branch returns the first preview without touching visibility.
	 */
	@Override
	public int getCameraSourceId() {
		switch (Parametros.getInstace().getTipoLeitorCodigoBarras()) {
			case GOOGLE:
				findViewById(R.id.ReposicaoBarcodeCaptureActivity_camSrcPreview)
						.setVisibility(View.VISIBLE);
				findViewById(R.id.ReposicaoBarcodeCaptureActivity_camSrcPreviewZXing)
						.setVisibility(View.GONE);
				return R.id.ReposicaoBarcodeCaptureActivity_camSrcPreview;
			case BARCODE:
				findViewById(R.id.ReposicaoBarcodeCaptureActivity_camSrcPreview)
						.setVisibility(View.GONE);
				findViewById(R.id.ReposicaoBarcodeCaptureActivity_camSrcPreviewZXing)
						.setVisibility(View.VISIBLE);
				return R.id.ReposicaoBarcodeCaptureActivity_camSrcPreviewZXing;
			default:
				return R.id.ReposicaoBarcodeCaptureActivity_camSrcPreview;
		}
	}

	/**
	 * Called by the base class for each decoded code.
	 */
	@Override
	protected void onSelectCodBarra(String pCodBarra) {
		setProdutoIntoList(pCodBarra);
	}

	/**
	 * Keeps only the inflated root; `onBindViewHolder` looks up the child views on every bind.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {

		public LinearLayout mCardView;

		public ViewHolder(LinearLayout v) {
			super(v);
			mCardView = v;
		}
	}

	/**
	 * Reads `mListaProdutos` directly, so every change to that list must be followed by
	 * `notifyDataSetChanged` or the rows go stale.
	 */
	public class BarcodeArrayListAdapter extends RecyclerView.Adapter<ViewHolder> {

		@NonNull
		@Override
		public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			LinearLayout linearLayout = (LinearLayout) LayoutInflater
					.from(parent.getContext())
					.inflate(R.layout.barcode_produto_item, parent, false);
			return new ViewHolder(linearLayout);
		}

		@SuppressLint("SetTextI18n")
		@Override
		public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

			// The shown number is the list size minus the position, which counts down because the
			// list is sorted newest first; with three entries, row 0 shows 3 and row 2 shows 1.
			final BarcodeReaderProdutoParcelable produto = mListaProdutos.get(position);

			((TextView) holder.mCardView.findViewById(R.id.BarcodeItem_tvProdutoSequencia))
					.setText(Integer.toString(mListaProdutos.size() - position));

			((TextView) holder.mCardView.findViewById(R.id.BarcodeItem_tvProdutoDescricao))
					.setText(produto.getDescricao());

			((TextView) holder.mCardView.findViewById(R.id.BarcodeItem_tvProdutoQuantidade))
					.setText(Float.toString(produto.getQuantidade()));

			// Entries not flagged `isPedido` are fully opaque and open the edit dialog. Flagged
			// ones are dimmed and lose the listener, so a recycled view does not keep the handler
			// of an earlier entry.
			if (!produto.isPedido()) {
				holder.mCardView.findViewById(R.id.lyBarcodeItemLayout).setAlpha(1.0f);
				holder.mCardView
						.findViewById(R.id.lyBarcodeItemLayout).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {

							// Stops reads while the dialog is open; `onDismiss` restarts them and
							// refreshes the rows.
							stopCameraRead();

							BarcodeProdutoDialog.show(ReposicaoBarcodeCaptureActivity.this,
									produto.getIdProduto(),
									produto.getDescricao(),
									produto.getQuantidade(),
									produto.getValor(),
									new BarcodeProdutoDialog.BarcodeListenerDialog() {
										@Override
										public void onSetQuantidade(float quantidade) {
											produto.setQuantidade(quantidade);
											ReposicaoBarcodeCaptureActivity.this.notifyDataSetChanged();
										}

										@Override
										public void onSetValorUnitario(float valor) {
											produto.setValor(valor);
											ReposicaoBarcodeCaptureActivity.this.notifyDataSetChanged();
										}

										@Override
										public void onCancel() {
										}

										@Override
										public void onDismiss() {
											startCameraRead();
											ReposicaoBarcodeCaptureActivity.this.notifyDataSetChanged();
										}
									});

						} catch (Exception e) {
							MensagemView.show(ReposicaoBarcodeCaptureActivity.this, e.getMessage(), MensagemView.MensageTipo.ERRO);
						}
					}
				});
			} else {
				holder.mCardView.findViewById(R.id.lyBarcodeItemLayout).setAlpha(0.3f);
				holder.mCardView.findViewById(R.id.lyBarcodeItemLayout).setOnClickListener(null);
			}
		}

		@Override
		public int getItemCount() {
			return mListaProdutos.size();
		}
	}

	/**
	 * Posted with `runOnUiThread` because it changes the list, the adapter and dialogs, all of
	 * which belong to the UI thread.
	 */
	private void setProdutoIntoList(final String pCodBarra) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				PedidoItem pedidoItem = new PedidoItem();
				final BarcodeReaderProdutoParcelable parcelableItem = new BarcodeReaderProdutoParcelable();

				try {
					// The grade listener is set before `setCarregarProdutoByType`, so it is in
					// place during the load; the boolean returned by `ProdutoGradeDialog.show` is
					// passed back to `pedidoItem`.
					pedidoItem.setProdutoGradeDialogListener(new IProdutoGradeListener() {
						@Override
						public boolean showDialogProdutoGrade(String pCodigo) {

							stopCameraRead();

							return ProdutoGradeDialog.show(ReposicaoBarcodeCaptureActivity.this,
									ProdutoGradeDialog.ProdutoGradePesquisaTipo.BARCODE, pCodigo,
									Parametros.getInstace().getTabelaPrecoPadraoInteger(), new IProdutoGradeResult() {

										@Override
										public void addVenda(ArrayList<ProdutoGradeItemParcelable> itens) {

											try {

												// Each grade item is built on its own: if one fails,
												// its error is shown and the loop goes on with the
												// rest. The `finally` block restarts the camera
												// once, after all items.
												for (ProdutoGradeItemParcelable item : itens) {
													try {

														PedidoItem pedidoItemProdutoGrade = new PedidoItem();
														final BarcodeReaderProdutoParcelable parcelableItemProdutoGrade = new BarcodeReaderProdutoParcelable();

														pedidoItemProdutoGrade.setProdutoInteger(item.getId());

														// A null or zero unit price stops this item with a
														// message naming the product.
														if (pedidoItemProdutoGrade.getUnitValor() == null || pedidoItemProdutoGrade.getUnitValor() == 0) {
															throw new FuturaException(FuncoesUteis.formatDoisPontos(R.string.insira_valor_produto,
																	pedidoItemProdutoGrade.getProduto().getDescricao()));
														}

														pedidoItemProdutoGrade.setQuantidade(item.getQuantidade());

														if (pedidoItemProdutoGrade.getUnitValor() == 0) {
															throw new ExceptionRes(R.string.produto_sem_valor_cadastrado);
														}

														parcelableItemProdutoGrade.setCodBarra(pCodBarra);
														parcelableItemProdutoGrade.setDescricao(pedidoItemProdutoGrade.getProdutoDescricao());
														parcelableItemProdutoGrade.setQuantidade(pedidoItemProdutoGrade.getQuantidade());
														parcelableItemProdutoGrade.setValor(pedidoItemProdutoGrade.getUnitValor());
														parcelableItemProdutoGrade.setIdProduto(pedidoItemProdutoGrade.getProdutoInteger());
														parcelableItemProdutoGrade.setIdCodBarra(pedidoItemProdutoGrade.getFk_codigo_barraInteger());
														// The sequence is taken before the add, so with four
														// entries the new one gets 5 and the comparator
														// moves it to the top.
														parcelableItemProdutoGrade.setSequencia(mListaProdutos.size() + 1);

														mListaProdutos.add(parcelableItemProdutoGrade);

														// Sorts in descending order of sequence, so the
														// highest sequence comes first and equal sequences
														// compare as zero.
														Collections.sort(mListaProdutos, new Comparator<BarcodeReaderProdutoParcelable>() {
															@Override
															public int compare(BarcodeReaderProdutoParcelable lhs, BarcodeReaderProdutoParcelable rhs) {
																if (lhs.getSequencia() > rhs.getSequencia()) {
																	return -1;
																} else if (lhs.getSequencia() < rhs.getSequencia()) {
																	return 1;
																} else {
																	return 0;
																}
															}
														});

														// One refresh per added grade item.
														notifyDataSetChanged();

													} catch (Exception ex) {
														MensagemView.show(ReposicaoBarcodeCaptureActivity.this,
																ex.getMessage(), MensagemView.MensageTipo.ERRO);
													}
												}

											} finally {
												startCameraRead();
											}
										}

										@Override
										public void onCancel() {
											startCameraRead();
										}

									});
						}
					});

					// The single-product path runs only when the load returns true; on false
					// nothing is added here.
					if (pedidoItem.setCarregarProdutoByType(pCodBarra)) {
						// A product with no registered unit price is rejected and reaches the
						// outer catch, which shows the error.
						if (pedidoItem.getUnitValor() == 0) {
							throw new ExceptionRes(R.string.produto_sem_valor_cadastrado);
						}

						parcelableItem.setCodBarra(pCodBarra);
						parcelableItem.setDescricao(pedidoItem.getProdutoDescricao());
						parcelableItem.setQuantidade(pedidoItem.getQuantidade());
						parcelableItem.setValor(pedidoItem.getUnitValor());
						parcelableItem.setIdProduto(pedidoItem.getProdutoInteger());
						parcelableItem.setIdCodBarra(pedidoItem.getFk_codigo_barraInteger());
						// Same numbering as the grade path: size plus one before the add.
						parcelableItem.setSequencia(mListaProdutos.size() + 1);

						mListaProdutos.add(parcelableItem);

						Collections.sort(mListaProdutos, new Comparator<BarcodeReaderProdutoParcelable>() {
							@Override
							public int compare(BarcodeReaderProdutoParcelable lhs, BarcodeReaderProdutoParcelable rhs) {
								if (lhs.getSequencia() > rhs.getSequencia()) {
									return -1;
								} else if (lhs.getSequencia() < rhs.getSequencia()) {
									return 1;
								} else {
									return 0;
								}
							}
						});

						// The entry is added and shown before any edit dialog opens.
						notifyDataSetChanged();
						// When either parameter asks for a typed value or quantity, the dialog
						// opens at once for the new entry, with reading stopped until `onDismiss`.
						if (Parametros.getInstace().getVendaValorDigita()
								|| Parametros.getInstace().getVendaQuantidadeDigita()) {
							stopCameraRead();
							try {

								BarcodeProdutoDialog.show(ReposicaoBarcodeCaptureActivity.this,
										parcelableItem.getIdProduto(),
										parcelableItem.getDescricao(),
										parcelableItem.getQuantidade(),
										parcelableItem.getValor(),
										new BarcodeProdutoDialog.BarcodeListenerDialog() {
											@Override
											public void onSetQuantidade(float quantidade) {
												// Edits change the shared entry object directly; the
												// rows are redrawn in `onDismiss`.
												parcelableItem.setQuantidade(quantidade);
											}

											@Override
											public void onSetValorUnitario(float valor) {
												parcelableItem.setValor(valor);
											}

											@Override
											public void onCancel() {
												// Cancelling removes the entry that was just added,
												// so the scan leaves no trace.
												mListaProdutos.remove(parcelableItem);
											}

											@Override
											public void onDismiss() {
												notifyDataSetChanged();
												startCameraRead();
											}
										});
							} catch (Exception e) {
								MensagemView.show(ReposicaoBarcodeCaptureActivity.this, e.getMessage(),
										MensagemView.MensageTipo.ERRO);
							}
						}
					}
				} catch (Exception e) {
					// Any failure while loading stops reading and shows the error; reading starts
					// again only when the user presses OK.
					stopCameraRead();
					MensagemView.show(ReposicaoBarcodeCaptureActivity.this,
							FuncoesUteis.formatErro(R.string.erro_inserir_produto, e), MensagemView.MensageTipo.ERRO,
							new MensagemView.OnMensageClickOK() {
								@Override
								public void OnClickOK() {
									startCameraRead();
								}
							});
				}
			}
		});
	}

	/**
	 * The listener receives only the list sent by the finish button; a close by back press sends
	 * no list, so the listener is not called.
	 */
	public static void execute(Activity pActivity,
							   final VendaBarcodeCaptureActivity.OnArrayCaptureListener pListener,
							   BarcodeReaderReposicaoParcelable pReposicao) {

		// The receiver unregisters on the first broadcast it gets, whatever the content, so each
		// launch delivers at most once.
		BroadcastReceiver receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent pIntent) {
				pActivity.unregisterReceiver(this);
				if (pIntent != null) {
					// Delivers the captured products only once
					if (pActivity.getIntent().getBooleanExtra(REPOSICAO_BARCODE_EXTRA_EXECUTOU, false))
						return;
					// The flag is set before the listener runs, so a second delivery for the same
					// caller intent returns early.
					pActivity.getIntent().putExtra(REPOSICAO_BARCODE_EXTRA_EXECUTOU, true);
					// The back-press broadcast has no products extra, so it only unregisters the
					// receiver.
					if (pIntent.hasExtra(REPOSICAO_BARCODE_EXTRA_PRODUTOS)) {
						if (pListener != null) {
							pListener.onCapture(pIntent
									.getParcelableArrayListExtra(REPOSICAO_BARCODE_EXTRA_PRODUTOS));
						}
					}
				}
			}
		};

		Intent intent = new Intent(pActivity, ReposicaoBarcodeCaptureActivity.class);
		intent.putParcelableArrayListExtra(REPOSICAO_BARCODE_EXTRA_PRODUTOS, pReposicao.getReposicaoItens());
		intent.putExtra(REPOSICAO_BARCODE_EXTRA_REPOSICAO, pReposicao);

		// Resets the flag so a new session can deliver even when an earlier one already set it on
		// this caller intent.
		pActivity.getIntent().putExtra(REPOSICAO_BARCODE_EXTRA_EXECUTOU, false);
		// From API 33 on, a receiver registered at runtime needs an export flag; not exported
		// limits it to broadcasts from this app, which match the `setPackage` calls on the sending
		// side.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			pActivity.registerReceiver(receiver,
					new IntentFilter(REPOSICAO_BARCODE_INTENT_FILTER), RECEIVER_NOT_EXPORTED);
		} else {
			pActivity.registerReceiver(receiver,
					new IntentFilter(REPOSICAO_BARCODE_INTENT_FILTER));
		}
		pActivity.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The adapter reads this same list, so edits made here are what the finish button sends
		// back.
		mListaProdutos = getIntent().getParcelableArrayListExtra(REPOSICAO_BARCODE_EXTRA_PRODUTOS);
		mBarcodeProdutos = new BarcodeArrayListAdapter();

		((ImageView) findViewById(R.id.ReposicaoBarcodeCaptureActivity_imgFlash))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Flips the stored state and passes it to the base class for the icon
						// view.
						mFlash = !mFlash;

						setFlash(findViewById(R.id.ReposicaoBarcodeCaptureActivity_imgFlash), mFlash);
					}
				});

		((FloatingActionButton) findViewById(R.id.ReposicaoBarcodeCaptureActivity_fabConcluido))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Opens `ReposicaoCadastroView`, broadcasts the current list (including
						// edits and removals) limited to this package, then finishes this screen.
						startActivity(new Intent(ReposicaoBarcodeCaptureActivity.this, ReposicaoCadastroView.class));

						Intent intent = new Intent(REPOSICAO_BARCODE_INTENT_FILTER);
						intent.setPackage(getPackageName());
						intent.putParcelableArrayListExtra(REPOSICAO_BARCODE_EXTRA_PRODUTOS, mListaProdutos);
						sendBroadcast(intent);
						finish();
					}
				});

		FuncoesUteis.setBarcodeLineAnimation(
				findViewById(R.id.ReposicaoBarcodeCaptureActivity_lyLinha));

		RecyclerView rvItens = findViewById(R.id.ReposicaoBarcodeCaptureActivity_rvProdutos);
		rvItens.setAdapter(mBarcodeProdutos);
		rvItens.setLayoutManager(new LinearLayoutManager(this));

		dataBinding();
	}

	/**
	 * The header is filled only when the restock extra exists; the date is formatted with the day,
	 * hour and minute formatter.
	 */
	protected void dataBinding() {
		if (getIntent().hasExtra(REPOSICAO_BARCODE_EXTRA_REPOSICAO)) {
			BarcodeReaderReposicaoParcelable reposicao = getIntent().getParcelableExtra(REPOSICAO_BARCODE_EXTRA_REPOSICAO);

			((TextView) findViewById(R.id.ReposicaoBarcodeCaptureActivity_tvEmpresa))
					.setText(reposicao.getEmpresaFantasia());

			((TextView) findViewById(R.id.ReposicaoBarcodeCaptureActivity_tvUsuario))
					.setText(reposicao.getSolicitadorNome());

			((TextView) findViewById(R.id.ReposicaoBarcodeCaptureActivity_tvDtCadastro))
					.setText(Formatadores.getInstance().formatadorDataHoraMinuto().format(reposicao.getDataHora()));
		}
	}

	@Override
	public void onBackPressed() {
		// The confirmation is asked only if some entry is not flagged isPedido. Leaving by back
		// sends a broadcast without the list: the caller's receiver unregisters and its listener
		// is not called.
		if (existeItem()) {
			// Confirming does the same as the branch with no editable entries: open
			// `ReposicaoCadastroView`, broadcast without a list, then leave.
			FuncoesUteis.Confirmacao(R.string.Cancelar, R.string.cancelar_inclusao_produtos_confirmacao,
					this, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(ReposicaoBarcodeCaptureActivity.this, ReposicaoCadastroView.class));
							sendBroadcast(new Intent(REPOSICAO_BARCODE_INTENT_FILTER).setPackage(getPackageName()));
							ReposicaoBarcodeCaptureActivity.super.onBackPressed();
						}
					}, null);
		} else {
			startActivity(new Intent(this, ReposicaoCadastroView.class));
			sendBroadcast(new Intent(REPOSICAO_BARCODE_INTENT_FILTER).setPackage(getPackageName()));
			super.onBackPressed();
		}
	}

	/**
	 * Returns true at the first entry not flagged `isPedido`; an empty list, or one where every
	 * entry is flagged, returns false.
	 */
	private boolean existeItem() {
		for (int i = 0; i < mListaProdutos.size(); i++) {
			if (!mListaProdutos.get(i).isPedido())
				return true;
		}

		return false;
	}

	/**
	 * Takes the adapter from the view rather than the field, and does nothing if none is attached.
	 */
	@SuppressLint("NotifyDataSetChanged")
	private void notifyDataSetChanged() {
		RecyclerView.Adapter adapter = ((RecyclerView) findViewById(R.id.ReposicaoBarcodeCaptureActivity_rvProdutos))
				.getAdapter();
		if (adapter != null) adapter.notifyDataSetChanged();
	}

}
