// Stand-in for com.embarcadero.javaandroid.DSRESTConnection of Embarcadero's DataSnap Java/Android
// REST client (not served by any registry): calls server methods over HTTP with Basic authentication.
// Protocol: POST http://host:port/datasnap/rest/<Classe>/<Metodo>, body = JSON array of the arguments;
// answer {"result":[...]} or {"error":"..."}.
package com.embarcadero.javaandroid;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class DSRESTConnection {
    private String mHost = "";
    private int mPort;
    private String mUserName = "";
    private String mPassword = "";
    private int mConnectionTimeout;
    private int mCommunicationTimeout;

    public void setHost(String host) {
        mHost = host;
    }

    public String getHost() {
        return mHost;
    }

    public void setPort(int port) {
        mPort = port;
    }

    public int getPort() {
        return mPort;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        mConnectionTimeout = connectionTimeout;
    }

    public void setCommunicationTimeout(int communicationTimeout) {
        mCommunicationTimeout = communicationTimeout;
    }

    /** As chamadas REST não mantêm sessão aberta: cada uma autentica de novo. */
    public void CloseSession() {
    }

    /** Chama Classe.Metodo no servidor; devolve o array "result". */
    public JSONArray execute(String classe, String metodo, JSONArray parametros) throws DBXException {
        HttpURLConnection conexao = null;
        try {
            // The scheme here is always http, whereas the library's connection can be set to use
            // https through its protocol setting.
            URL url = new URL("http", mHost, mPort, "/datasnap/rest/" + classe + "/" + metodo);
            conexao = (HttpURLConnection) url.openConnection();
            conexao.setConnectTimeout(mConnectionTimeout);
            conexao.setReadTimeout(mCommunicationTimeout);
            conexao.setRequestMethod("POST");
            conexao.setDoOutput(true);
            conexao.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            String credencial = mUserName + ":" + mPassword;
            conexao.setRequestProperty("Authorization", "Basic "
                    + Base64.encodeToString(credencial.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
            try (OutputStream out = conexao.getOutputStream()) {
                out.write(parametros.toString().getBytes(StandardCharsets.UTF_8));
            }

            // No session header is read from the answer or sent with later calls, unlike the
            // library's connection, which keeps the session ID that the server hands back.
            int codigo = conexao.getResponseCode();
            InputStream in = codigo < 400 ? conexao.getInputStream() : conexao.getErrorStream();
            String texto = in == null ? "" : ler(in);
            JSONObject resposta;
            try {
                resposta = new JSONObject(texto);
            } catch (JSONException e) {
                throw new DBXException("HTTP " + codigo + " " + conexao.getResponseMessage());
            }
            if (resposta.has("error"))
                throw new DBXException(resposta.optString("error"));
            return resposta.getJSONArray("result");
        } catch (IOException | JSONException e) {
            throw new DBXException("Falha de comunicação com o servidor " + mHost + ":" + mPort + " (" + e.getMessage() + ")", e);
        } finally {
            if (conexao != null)
                conexao.disconnect();
        }
    }

    private static String ler(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] bloco = new byte[8192];
            int n;
            while ((n = is.read(bloco)) > 0)
                buffer.write(bloco, 0, n);
            return buffer.toString("UTF-8");
        }
    }
}
