package genericFutura.notificacao;

/** Notificação de cliente vinda da API (tipo 0 texto, 1 imagem em base64, 2 link). */
public class Notificacao {
    public int tipo;
    public String assunto;
    public String mensagem;
    public String imagem;
    public String link;
}
