// Stand-in for the Bindroid data-binding library (bindroid.*): the date text of a GetlookupDate as a String property.
package bindroid.ui;

import futura.android.util.br.customizacoes.GetlookupDate;

public class GetLookupDateTextViewTextPropertyString extends EditTextTextPropertyString {
    public GetLookupDateTextViewTextPropertyString(GetlookupDate getlookupDate, OnBlinding onBlinding) {
        super(getlookupDate.getEditText(), onBlinding);
    }
}
