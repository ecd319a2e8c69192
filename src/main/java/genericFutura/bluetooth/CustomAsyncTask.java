package genericFutura.bluetooth;

/**
 * Tarefa de impressão: a mesma execução em segundo plano com mensagem de progresso de
 * genericFutura.utils.CustomAsyncTask (execute e CustomAsyncTaskListener vêm de lá).
 */
public class CustomAsyncTask extends genericFutura.utils.CustomAsyncTask
{
}
