/*
 * Supplies ic_login as the logo resource that TokenActivity asks for through getLogoResId.
 */
package br.com.syrotix.view;

import br.com.syrotix.R;

import genericFutura.view.TokenActivity;

public class TokenView extends TokenActivity {
    @Override
    public int getLogoResId() {
        return R.drawable.ic_login;
    }
}
