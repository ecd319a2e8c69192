// Replication server stand-in (test/README program, not app code): minimal JSON reader/writer.
// Objects are LinkedHashMap, arrays List, numbers Long/Double/BigDecimal, plus String, Boolean, null.
package servidor;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Json {
    private final String mTexto;
    private int mPos;

    private Json(String texto) {
        mTexto = texto;
    }

    public static Object ler(String texto) {
        Json json = new Json(texto);
        Object valor = json.valor();
        json.espacos();
        if (json.mPos != texto.length())
            throw json.erro();
        return valor;
    }

    private IllegalArgumentException erro() {
        return new IllegalArgumentException("JSON inválido na posição " + mPos);
    }

    private void espacos() {
        while (mPos < mTexto.length() && Character.isWhitespace(mTexto.charAt(mPos)))
            mPos++;
    }

    private Object valor() {
        espacos();
        if (mPos >= mTexto.length())
            throw erro();
        char c = mTexto.charAt(mPos);
        if (c == '{') {
            Map<String, Object> objeto = new LinkedHashMap<>();
            mPos++;
            espacos();
            if (mTexto.charAt(mPos) == '}') {
                mPos++;
                return objeto;
            }
            do {
                espacos();
                String nome = texto();
                espacos();
                if (mTexto.charAt(mPos++) != ':')
                    throw erro();
                objeto.put(nome, valor());
                espacos();
            } while (mTexto.charAt(mPos++) == ',');
            if (mTexto.charAt(mPos - 1) != '}')
                throw erro();
            return objeto;
        }
        if (c == '[') {
            List<Object> lista = new ArrayList<>();
            mPos++;
            espacos();
            if (mTexto.charAt(mPos) == ']') {
                mPos++;
                return lista;
            }
            do {
                lista.add(valor());
                espacos();
            } while (mTexto.charAt(mPos++) == ',');
            if (mTexto.charAt(mPos - 1) != ']')
                throw erro();
            return lista;
        }
        if (c == '"')
            return texto();
        for (String literal : new String[]{"true", "false", "null"})
            if (mTexto.startsWith(literal, mPos)) {
                mPos += literal.length();
                return literal.equals("null") ? null : Boolean.valueOf(literal);
            }
        int inicio = mPos;
        while (mPos < mTexto.length() && "+-0123456789.eE".indexOf(mTexto.charAt(mPos)) >= 0)
            mPos++;
        String numero = mTexto.substring(inicio, mPos);
        if (numero.isEmpty())
            throw erro();
        // Only an optional minus and digits give a Long, and anything else in the run of
        // +-0123456789.eE gives a Double. An integer outside the long range therefore throws
        // NumberFormatException, unlike standard JSON, which sets no size limit on numbers.
        return numero.matches("-?\\d+") ? (Object) Long.valueOf(numero) : (Object) Double.valueOf(numero);
    }

    private String texto() {
        if (mTexto.charAt(mPos++) != '"')
            throw erro();
        StringBuilder sb = new StringBuilder();
        char c;
        while ((c = mTexto.charAt(mPos++)) != '"') {
            if (c == '\\') {
                c = mTexto.charAt(mPos++);
                switch (c) {
                    case 'n': sb.append('\n'); break;
                    case 'r': sb.append('\r'); break;
                    case 't': sb.append('\t'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u':
                        sb.append((char) Integer.parseInt(mTexto.substring(mPos, mPos + 4), 16));
                        mPos += 4;
                        break;
                    default: sb.append(c);
                }
            } else
                sb.append(c);
        }
        return sb.toString();
    }

    public static String escrever(Object valor) {
        StringBuilder sb = new StringBuilder();
        escrever(sb, valor);
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    private static void escrever(StringBuilder sb, Object valor) {
        if (valor == null)
            sb.append("null");
        else if (valor instanceof Map) {
            sb.append('{');
            boolean primeiro = true;
            for (Map.Entry<String, Object> e : ((Map<String, Object>) valor).entrySet()) {
                if (!primeiro)
                    sb.append(',');
                primeiro = false;
                escreverTexto(sb, e.getKey());
                sb.append(':');
                escrever(sb, e.getValue());
            }
            sb.append('}');
        } else if (valor instanceof List) {
            sb.append('[');
            boolean primeiro = true;
            for (Object item : (List<Object>) valor) {
                if (!primeiro)
                    sb.append(',');
                primeiro = false;
                escrever(sb, item);
            }
            sb.append(']');
        } else if (valor instanceof BigDecimal)
            sb.append(((BigDecimal) valor).toPlainString());
        else if (valor instanceof Number || valor instanceof Boolean)
            sb.append(valor);
        else
            escreverTexto(sb, valor.toString());
    }

    private static void escreverTexto(StringBuilder sb, String texto) {
        sb.append('"');
        for (char c : texto.toCharArray()) {
            if (c == '"' || c == '\\')
                sb.append('\\').append(c);
            else if (c < 0x20)
                sb.append(String.format("\\u%04x", (int) c));
            else
                sb.append(c);
        }
        sb.append('"');
    }
}
