/*
 * Shows and edits the Bluetooth printer settings held in a Parametros object that the host
 * activity supplies through the nested Listener. onActivityCreated fetches that object and
 * registers this fragment for its change callbacks. It then calls LoadDB on the server instance
 * with the device's mobile configuration id, wires the clicks and binds the views to Parametros
 * properties, so edits flow straight into the shared object. Layout lookups return their picks
 * through OnResult, a device picker stores the chosen printer name, and a test print tries every
 * printer type in turn. Bluetooth permission requests go through runtime checks, a rationale
 * dialog and a SysPermissaoControle helper.
 */
package br.com.syrotix.fragment.configuracoes;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import bindroid.BindingMode;
import bindroid.ui.AutofitTextViewTextPropertyInteger;
import bindroid.ui.SpinnerPositionPropertyInteger;
import bindroid.ui.SwitchCheckedPropertyBoolean;
import bindroid.ui.UiBinder;
import bindroid.utils.Property;

import br.com.syrotix.R;

import futura.android.basedados.br.sistema.BaseCadastro;
import futura.android.consulta.dinamica.br.DinamicaConsultaView;
import futura.android.mensage.br.MensagemView;
import futura.android.sys.permissao.SysPermissaoControle;
import futura.android.util.br.FuncoesUteis;
import futura.android.util.br.customizacoes.Getlookup;

import genericFutura.bluetooth.BluetoothPrinter;
import genericFutura.bluetooth.BluetoothPrinterActivity;
import genericFutura.bluetooth.BluetoothPrinterBuilder;
import genericFutura.bluetooth.CustomAsyncTask;
import genericFutura.bluetooth.layout.Layout;
import genericFutura.model.geral.Parametros;
import genericFutura.view.ConsultaView;

public class ConfiguracaoImpressBluetoothFrag extends Fragment implements View.OnClickListener, DinamicaConsultaView.DinamicaConsultaResult, Parametros.IOnChangeUsaConfiguracaoServidorListener, BaseCadastro.FieldOnChangeListener
{
    // interfaces
    public interface Listener
    {
        Parametros onGetParametros();
    }

    /**
     * Request code used both for the direct BLUETOOTH_CONNECT request and for the one made from
     * ConfirmationDialog. Results for both come back through onRequestPermissionsResult.
     */
    private static final int REQUEST_BLUETOOH_PERMISSION = 1;
    /**
     * Tag under which the rationale dialog is added to the child fragment manager.
     */
    private static final String FRAGMENT_DIALOG = "dialog";

    // atributos privados
    private int mComponent;
    private Integer mCfgServidorIdOriginal;

    /**
     * Shared settings object. It stays null until onActivityCreated gets past the Listener check,
     * which is why onDestroy tests it before use.
     */
    private Parametros mParametros;
    /**
     * Created in iniciaComponentes. onRequestPermissionsResult forwards every permission result to
     * it.
     */
    protected SysPermissaoControle mSysPermicao;

    public ConfiguracaoImpressBluetoothFrag()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_configuracao_view_impressora, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        try
        {
            // The cast below needs the host activity to implement Listener. Otherwise this
            // exception lands in the catch, only an error message is shown, and no view is wired
            // or bound.
            if (!(getActivity() instanceof ConfiguracaoImpressBluetoothFrag.Listener))
                throw new Exception("Interface ConfiguracaoImpressBluetoothFrag.Listener não implementada.");

            mParametros = ((ConfiguracaoImpressBluetoothFrag.Listener) getActivity()).onGetParametros();
            mCfgServidorIdOriginal = mParametros.getInstanceDispositivo().getConfiguracaoMobileInteger();

            // Both callbacks are registered here. The field listener is removed again in
            // onDestroy.
            mParametros.setOnChangeConfiguracaoServidorListener(this);
            mParametros.getInstanceDispositivo().addFieldOnChangeListener(this);

            // Inicializa o servidor
            mParametros.getInstanceServidor().LoadDB(mParametros.getInstanceDispositivo().getConfiguracaoMobileInteger());

            // Components are wired before binding. Any exception in the steps above skips the rest
            // and is shown as an error message instead of crashing the screen.
            iniciaComponentes();
            dataBinding();
        }
        catch (Exception ex)
        {
            MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * Método para inicialização dos componentes.
     */
    private void iniciaComponentes()
    {
        mSysPermicao = new SysPermissaoControle();

        FuncoesUteis.setOnClickSwitch((ViewGroup) getView().findViewById(R.id.ConfiguracaoFrag_lyImpressoraBluetoothUtiliza));

        getView().findViewById(R.id.ConfiguracaoFrag_BtnImpressoraBluetooth).setOnClickListener(this);
        getView().findViewById(R.id.ConfiguracaoFrag_lkpImpressoraBluetoothLayout).setOnClickListener(this);
        getView().findViewById(R.id.ConfiguracaoFrag_lkpImpressoraBluetoothLayoutListaEscolar).setOnClickListener(this);
        getView().findViewById(R.id.ConfiguracaoFrag_lkpImpressoraBluetoothLayoutMovimentacao).setOnClickListener(this);
        getView().findViewById(R.id.ConfiguracaoFrag_TestarImpressora).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // BLUETOOTH_CONNECT is a runtime permission only from API 31 (S). On older
                // versions the test print runs at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                {
                    mSysPermicao.SolicitarPermissao(getActivity(), Manifest.permission.BLUETOOTH_CONNECT, new SysPermissaoControle.OnPermissaoFinish()
                    {
                        @Override
                        public void OnSucesso()
                        {
                            try
                            {
                                testarImpressora();
                            }
                            catch (ActivityNotFoundException e)
                            {
                                MensagemView.show(getActivity(), e.getMessage(), MensagemView.MensageTipo.ERRO);
                            }
                        }

                        @Override
                        public void OnErro()
                        {
                            MensagemView.show(getActivity(), getString(R.string.ErroPermissoes), MensagemView.MensageTipo.ERRO);
                        }
                    });
                }
                else
                {
                    testarImpressora();
                }
            }
        });

        // Fields are always enabled on this screen. HabilitaCampos stays public so a caller can
        // change that later.
        HabilitaCampos(true);

        // The launching intent may carry a view id under "Component". A value of 0 means no id,
        // otherwise that view takes the focus.
        mComponent = getActivity().getIntent().getIntExtra("Component", 0);

        if (mComponent != 0)
            getView().findViewById(mComponent).requestFocus();
    }

    /**
     * Prints a test page on each known printer type inside a CustomAsyncTask labelled
     * "Imprimindo". The device is the one named by the saved printer name in mParametros.
     */
    private void testarImpressora()
    {
        // getView() can be null when the fragment has no view, so focus is cleared only when a
        // view exists.
        if (getView() != null)
            getView().clearFocus();

        CustomAsyncTask.execute(getActivity(), "Imprimindo", new CustomAsyncTask.CustomAsyncTaskListener()
        {
            @Override
            public void onPreExecute()
            {

            }

            @Override
            public void doInBackground() throws Exception
            {
                // The same fonte value, 0, is passed to every text line of the page.
                Integer fonte = 0;
                // Sem nenhum tipo impresso, a última falha volta como erro da tarefa
                Exception falha = null;
                boolean impressa = false;

                // Tries every BluetoothPrinterType in declaration order, and a failure on one type
                // does not stop the loop. For example, with three types where the first two throw
                // and the third prints, impressa ends true and no error is raised.
                for (int i = 0; i < BluetoothPrinterBuilder.BluetoothPrinterType.values().length; i++)
                {
                    BluetoothPrinter printer = null;
                    try
                    {

                        // Each type supplies its implementation class through mClass. A class
                        // without an accessible no-argument constructor fails here and is handled
                        // like any other failure.
                        printer = BluetoothPrinterBuilder.BluetoothPrinterType.values()[i].mClass.newInstance();

                        printer.setActivity(getActivity());
                        // Connects by the device name chosen in the picker, the one stored with
                        // setImpressoraBluetoothNome.
                        printer.setDeviceName(mParametros.getImpressoraBluetoothNome());
                        printer.openConnection();

                        printer.writeByte(new byte[]{});
                        printer.centerText();
                        printer.writeByte(new byte[]{});
                        // The page starts with the type's own name, so the printed output shows
                        // which type produced it.
                        printer.writeText(BluetoothPrinterBuilder.BluetoothPrinterType.values()[i].toString(), 1, fonte);
                        printer.feedLine(2);
                        printer.reset();

                        printer.writeByte(new byte[]{});
                        printer.centerText();
                        printer.writeText("Centralizado", 1, fonte);
                        printer.feedLine(2);
                        printer.reset();

                        printer.aligntLeft();
                        printer.writeText("Alinhado a esquerda", 2, fonte);
                        printer.feedLine(2);
                        printer.reset();

                        printer.aligntRight();
                        printer.writeText("Alinhado a direita", 3, fonte);
                        printer.feedLine(2);
                        printer.reset();

                        printer.centerText();
                        printer.writeText("Barcode Normal", 4, fonte);
                        // The barcode and QR code blocks use fixed sample data. Each block ends
                        // with feedLine(2) and reset() before the next alignment call.
                        printer.createBarCode(BluetoothPrinter.BarcodeType.EAN_13, BluetoothPrinter.BarcodeSize.GRANDE, "1234567890128");
                        printer.feedLine(2);
                        printer.reset();

                        printer.centerText();
                        printer.writeText("QR Code Normal", 5, fonte);
                        printer.feedLine(2);
                        printer.createQRCode("http://empresa.example", BluetoothPrinter.QRCodeSize.QR_CODE_SIZE_1);
                        printer.feedLine(2);
                        printer.reset();

                        printer.centerText();
                        printer.writeText("Barcode Mini", 6, fonte);
                        printer.feedLine(2);
                        printer.createBarCodeMini(BluetoothPrinter.BarcodeType.EAN_13, BluetoothPrinter.BarcodeSize.GRANDE, "1234567890128");
                        printer.feedLine(2);
                        printer.reset();

                        printer.centerText();
                        printer.writeText("QR Code Mini", 7, fonte);
                        printer.feedLine(2);
                        printer.createQRCodeMini("http://empresa.example", BluetoothPrinter.QRCodeSize.QR_CODE_SIZE_1);
                        printer.feedLine(2);
                        printer.reset();

                        printer.centerText();
                        printer.writeText("", 8, fonte);
                        printer.feedLine(2);
                        printer.reset();

                        printer.centerText();
                        printer.writeTraco(fonte, 32, true);
                        printer.feedLine(2);

                        printer.reset();

                        // Content is sent only at printContent. impressa becomes true only after
                        // both this call and closeConnection return without an exception.
                        printer.printContent();
                        printer.closeConnection();
                        impressa = true;

                        // The 3000 ms pause between types runs only after a successful print. A
                        // failed type moves straight on to the next one.
                        Thread.sleep(3000);
                    }
                    catch (Exception ex)
                    {
                        // Keeps only the latest failure. It also closes any printer that was
                        // created before the next type is tried.
                        ex.printStackTrace();
                        falha = ex;
                        if (printer != null)
                            printer.closeConnection();
                    }
                }

                if (!impressa && falha != null)
                    throw falha;
            }

            @Override
            public void onSucesso()
            {

            }

            @Override
            public void onErro(Exception ex)
            {
                // Shows the message of the exception the task reports, such as the last printer
                // failure thrown from doInBackground.
                MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
            }

            @Override
            public void onPostExecute() throws Exception
            {

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // Passes every result on, including those from requestBluetoothPermission and
        // ConfirmationDialog, which share REQUEST_BLUETOOH_PERMISSION.
        mSysPermicao.SetResult(requestCode, permissions, grantResults);
    }

    /**
     * Método para bindar os campos.
     */
    private void dataBinding()
    {
        mParametros.getInstanceDispositivo().getUsaConfigServidorTrackable().clearTrackers();

        // utiliza impressora bluetooth
        UiBinder.bind(new SwitchCheckedPropertyBoolean((Switch)getView().findViewById(R.id.ConfiguracaoFrag_swImpressoraBluetooth)), mParametros, "UtilizaImpressoraBluetooth", BindingMode.TWO_WAY);

        Spinner spTipoImpressoraBluetooth = getView().findViewById(R.id.ConfiguracaoFrag_spTipoImpressoraBluetooth);
        // The adapter lists BluetoothPrinterType.values() in order. Spinner position i therefore
        // stands for values()[i], and that index is what the two-way binding writes to
        // ImpressoraBluetoothTipoInteger.
        ArrayAdapter<BluetoothPrinterBuilder.BluetoothPrinterType> adapterTipoImpressoraBluetooth = new ArrayAdapter<BluetoothPrinterBuilder.BluetoothPrinterType>(getActivity(), android.R.layout.simple_spinner_item, BluetoothPrinterBuilder.BluetoothPrinterType.values());
        adapterTipoImpressoraBluetooth.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spTipoImpressoraBluetooth.setAdapter(adapterTipoImpressoraBluetooth);

        UiBinder.bind(new SpinnerPositionPropertyInteger(spTipoImpressoraBluetooth), mParametros, "ImpressoraBluetoothTipoInteger", BindingMode.TWO_WAY);

        // Each lookup gets two bindings. Its integer id is bound two-way with OnBlinding.FOCUS,
        // and its description is bound one-way from mParametros into the same view's text.
        UiBinder.bind(new AutofitTextViewTextPropertyInteger((Getlookup)getView().findViewById(R.id.ConfiguracaoFrag_lkpImpressoraBluetoothLayout), Property.OnBlinding.FOCUS), mParametros, "LayoutFuturaMobileInteger", BindingMode.TWO_WAY);
        UiBinder.bind(getView(), R.id.ConfiguracaoFrag_lkpImpressoraBluetoothLayout, "AutoFitTextViewText", mParametros, "LayoutFuturaMobileDescricao", BindingMode.ONE_WAY);

        UiBinder.bind(new AutofitTextViewTextPropertyInteger((Getlookup)getView().findViewById(R.id.ConfiguracaoFrag_lkpImpressoraBluetoothLayoutListaEscolar), Property.OnBlinding.FOCUS), mParametros, "LayoutListaEscolarInteger", BindingMode.TWO_WAY);
        UiBinder.bind(getView(), R.id.ConfiguracaoFrag_lkpImpressoraBluetoothLayoutListaEscolar, "AutoFitTextViewText", mParametros, "LayoutListaEscolarDescricao", BindingMode.ONE_WAY);

        UiBinder.bind(new AutofitTextViewTextPropertyInteger((Getlookup)getView().findViewById(R.id.ConfiguracaoFrag_lkpImpressoraBluetoothLayoutMovimentacao), Property.OnBlinding.FOCUS), mParametros, "LayoutMovimentacaoCaixaInteger", BindingMode.TWO_WAY);
        UiBinder.bind(getView(), R.id.ConfiguracaoFrag_lkpImpressoraBluetoothLayoutMovimentacao, "AutoFitTextViewText", mParametros, "LayoutMovimentacaoCaixaDescricao", BindingMode.ONE_WAY);

        // The printer button uses the same pair of bindings. Its name side changes when
        // onSelectNome stores a picked device.
        UiBinder.bind(new AutofitTextViewTextPropertyInteger((Getlookup)getView().findViewById(R.id.ConfiguracaoFrag_BtnImpressoraBluetooth), Property.OnBlinding.FOCUS), mParametros, "ImpressoraBluetooth", BindingMode.TWO_WAY);
        UiBinder.bind(getView(), R.id.ConfiguracaoFrag_BtnImpressoraBluetooth, "AutoFitTextViewText", mParametros, "ImpressoraBluetoothNome", BindingMode.ONE_WAY);
    }

    /**
     * Método para tratar o click dos componentes.
     *
     * @param v componente clicado
     */
    @Override
    public void onClick(View v)
    {
        // The three layout lookups open the same query with a different LayoutTipo and pass this
        // fragment as the result target. The choice returns through OnResult together with the
        // clicked view's id.
        switch (v.getId())
        {
            case R.id.ConfiguracaoFrag_lkpImpressoraBluetoothLayout:
                ConsultaView.ConsultaLayoutFuturaMobile(v, getActivity(), Layout.LayoutTipo.FUTURA_MOBILE, this);

                break;
            case R.id.ConfiguracaoFrag_lkpImpressoraBluetoothLayoutListaEscolar:
                ConsultaView.ConsultaLayoutFuturaMobile(v, getActivity(), Layout.LayoutTipo.LISTA_ESCOLAR, this);

                break;

            case R.id.ConfiguracaoFrag_lkpImpressoraBluetoothLayoutMovimentacao:
                ConsultaView.ConsultaLayoutFuturaMobile(v, getActivity(), Layout.LayoutTipo.MOVIMENTACAO_CAIXA_MOBILE, this);

                break;
            case R.id.ConfiguracaoFrag_BtnImpressoraBluetooth:

                // On API 31 and up, and on older versions when a rationale is due, the button
                // first checks BLUETOOTH_CONNECT. If the permission is not granted, it asks for it
                // and returns without opening the picker, so the user taps again after granting.
                if (((Build.VERSION.SDK_INT >= 23) && shouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_CONNECT) || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)))
                {
                    // Sem permissão de bluetooth, solicita antes de continuar
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED)
                    {
                        requestBluetoothPermission();
                        return;
                    }
                }

                // Opens the device picker. A null name leaves the stored printer unchanged.
                BluetoothPrinterActivity.execute(getActivity(), new BluetoothPrinterActivity.Listener()
                {
                    @Override
                    public void onSelectNome(String nome)
                    {
                        if (nome != null)
                        {
                            mParametros.setImpressoraBluetoothNome(nome);
                        }
                    }
                });

                break;
        }
    }

    /**
     * Shows ConfirmationDialog when Android says a rationale is due, and otherwise asks directly
     * on API 31 and up. Below API 31 with no rationale due, it does nothing.
     */
    private void requestBluetoothPermission()
    {
        if ((Build.VERSION.SDK_INT >= 23) && shouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_CONNECT))
        {
            ConfirmationDialog dialog = new ConfirmationDialog();
            dialog.show(getChildFragmentManager(), FRAGMENT_DIALOG);
        }
        else if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S))
        {
            requestPermissions(new String[] {Manifest.permission.BLUETOOTH_CONNECT}, REQUEST_BLUETOOH_PERMISSION);
        }
    }

    /**
     * entidade must be an Integer layout id. A different type raises a ClassCastException, which
     * is caught and shown as an error. After the id is stored, focus returns to that lookup's edit
     * text. Ids not listed are ignored.
     */
    @Override
    public void OnResult(Object entidade, Integer idComponente)
    {
        try
        {
            switch (idComponente)
            {
                case R.id.ConfiguracaoFrag_lkpImpressoraBluetoothLayout:
                    mParametros.setLayoutFuturaMobileInteger((Integer) entidade);
                    ((Getlookup)getView().findViewById(R.id.ConfiguracaoFrag_lkpImpressoraBluetoothLayout)).getEditText().requestFocus();
                    break;
                case R.id.ConfiguracaoFrag_lkpImpressoraBluetoothLayoutListaEscolar:
                    mParametros.setLayoutListaEscolarInteger((Integer) entidade);
                    ((Getlookup)getView().findViewById(R.id.ConfiguracaoFrag_lkpImpressoraBluetoothLayoutListaEscolar)).getEditText().requestFocus();
                    break;
                case R.id.ConfiguracaoFrag_lkpImpressoraBluetoothLayoutMovimentacao:
                    mParametros.setLayoutMovimentacaoCaixaInteger((Integer) entidade);
                    ((Getlookup)getView().findViewById(R.id.ConfiguracaoFrag_lkpImpressoraBluetoothLayoutMovimentacao)).getEditText().requestFocus();
                    break;
            }
        }
        catch (Exception ex)
        {
            MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
        }
    }

    @Override
    public void onDestroy()
    {
        // mParametros is still null when onActivityCreated failed before fetching it. In that case
        // no listener was added, so there is nothing to remove.
        if (mParametros != null)
            mParametros.getInstanceDispositivo().removeFieldOnChangeListener(this);

        super.onDestroy();
    }

    /**
     * Enables or disables every editable control on the screen. It does nothing once the view is
     * gone.
     */
    public void HabilitaCampos(boolean enabled)
    {
        if (getView() == null)
            return;

        getView().findViewById(R.id.ConfiguracaoFrag_BtnImpressoraBluetooth).setEnabled(enabled);
        getView().findViewById(R.id.ConfiguracaoFrag_lkpImpressoraBluetoothLayout).setEnabled(enabled);
        getView().findViewById(R.id.ConfiguracaoFrag_lkpImpressoraBluetoothLayoutListaEscolar).setEnabled(enabled);
        getView().findViewById(R.id.ConfiguracaoFrag_lkpImpressoraBluetoothLayoutMovimentacao).setEnabled(enabled);
        getView().findViewById(R.id.ConfiguracaoFrag_spTipoImpressoraBluetooth).setEnabled(enabled);
        getView().findViewById(R.id.ConfiguracaoFrag_swImpressoraBluetooth).setEnabled(enabled);
    }

    @Override
    public void onChange(String campo, Object valor)
    {

    }

    /**
     * Rationale dialog shown by requestBluetoothPermission through the child fragment manager, so
     * getParentFragment returns the settings fragment.
     */
    public static class ConfirmationDialog extends DialogFragment
    {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            final Fragment parent = getParentFragment();
            return new AlertDialog.Builder(getActivity()).setMessage(R.string.permissao).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // The request is made through the parent, so the result reaches the parent's
                    // onRequestPermissionsResult.
                    parent.requestPermissions(new String[]{Manifest.permission.BLUETOOTH_CONNECT}, REQUEST_BLUETOOH_PERMISSION);
                }
            }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Cancel closes the whole host activity, not just the dialog. The null check
                    // covers a parent that is already detached.
                    Activity activity = parent.getActivity();
                    if (activity != null)
                    {
                        activity.finish();
                    }
                }
            }).create();
        }
    }
}
