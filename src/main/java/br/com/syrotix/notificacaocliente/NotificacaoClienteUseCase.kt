/*
 * Fetches a client's pending notifications from a remote API at most once per calendar day and
 * posts each one as an Android system notification. execute reads the last fetch time from shared
 * preferences and asks getNotificacoes for items since then; getNotificacoes first obtains and
 * caches a bearer token through getTokenBearer. execute then sends each item, by its type, to one
 * of three display methods and stores the new fetch time. The three display methods share one
 * channel id and take ids from a single top-level counter, so each notification is posted on its
 * own. Network calls run on the IO dispatcher, while posting and preference access happen on the
 * main dispatcher.
 */
package br.com.syrotix.notificacaocliente

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.util.Base64
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import br.com.syrotix.R
import br.com.syrotix.view.MainView

import futura.android.util.br.FuncoesUteis

import genericFutura.controleterminal.Endpoint
import genericFutura.controleterminal.NetworkUtils
import genericFutura.notificacao.Notificacao

import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Um id por notificação, para que as notificações postadas juntas não se substituam
private val proximoNotificationId = java.util.concurrent.atomic.AtomicInteger(System.currentTimeMillis().toInt())

/**
 * clienteID is the id that execute fetches for, and context is the one execute hands to each
 * display method.
 */
class NotificacaoClienteUseCase(
    val context: Context,
    val clienteID: Int,
    val isDevBuild: Boolean
) {

    // Read only once, when retrofitClient is first built.
    private val urlApiUtil: String
        get() = if (isDevBuild) "http://dev-api.example" else "http://util-api.example"
    // Empty means no token yet; getTokenBearer fills it with the prefixed access token and reuses
    // it for the life of this instance.
    private var tokenBearer = ""
    private val userApi = "NOTIFICACAO"
    private val passwordApi = "API_PASSWORD_PLACEHOLDER"

    // Both are lazy, so no client is built until the first network call in getNotificacoes or
    // getTokenBearer.
    private val retrofitClient by lazy {
        NetworkUtils.getRetrofitInstance(urlApiUtil)
    }
    private val endpoint by lazy {
        retrofitClient.create(Endpoint::class.java)
    }


    fun exibirNotificacaoComImagem(
        context: Context,
        titulo: String,
        mensagem: String,
        imagemBase64: String?
    ) {
        // Each call takes the next value of the shared counter, so notifications do not replace
        // one another within a process; the starting value is the current time truncated to Int
        // and may be negative.
        val notificationId = proximoNotificationId.incrementAndGet()
        val channelId = "notificacao_mobile_1"
        val channelName = "Notificação de Clientes"
        val channelDescription = "Notificação de Clientes"
        val importance = NotificationManager.IMPORTANCE_DEFAULT

        // Channels exist only from Android O; creating a channel whose id already exists does not
        // add a second one, so this runs on every post without piling up channels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, channelName, importance).apply {
                description = channelDescription
            }
            val notificationManager = context.getSystemService(NotificationManager::class.java)
            notificationManager.createNotificationChannel(channel)
        }
        val intentMain = Intent(context, MainView::class.java).apply {
            // Tapping starts MainView in a fresh task, clearing whatever activities that task
            // held.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }

        // Request code 0 with an equal intent means this PendingIntent is the same one
        // exibirNotificacaoTexto uses.
        val pendingIntent = android.app.PendingIntent.getActivity(
            context,
            0,
            intentMain,
            android.app.PendingIntent.FLAG_IMMUTABLE
        )

        var bitmap: Bitmap? = null
        if (imagemBase64 != null) {
            // Malformed Base64 makes decode throw IllegalArgumentException, ending this call;
            // bytes that are not an image make decodeByteArray return null, and the notification
            // is then posted without a picture.
            val decodedBytes = Base64.decode(imagemBase64, Base64.DEFAULT)
            bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
        }


        val builder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.ic_logo_futura_globo)
            .setContentTitle(titulo)
            .setContentText(mensagem)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)


        // With a picture, the expanded view shows it; bigLargeIcon(null) keeps the large icon out
        // of that expanded view.
        bitmap?.let {
            val bigPictureStyle = NotificationCompat.BigPictureStyle()
                .bigPicture(it)
                .bigLargeIcon(null)
            builder.setStyle(bigPictureStyle)
        }

        with(NotificationManagerCompat.from(context)) {
            notify(notificationId, builder.build())
        }
    }

    fun exibirNotificacaoLink(
        context: Context,
        titulo: String,
        mensagem: String,
        link: String
    ) {
        val notificationId = proximoNotificationId.incrementAndGet()
        val channelId = "notificacao_mobile_1"
        val channelName = "Notificação de Clientes"
        val channelDescription = "Notificação de Clientes"
        val importance = NotificationManager.IMPORTANCE_DEFAULT

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, channelName, importance).apply {
                description = channelDescription
            }
            val notificationManager =
                context.getSystemService(NotificationManager::class.java)
            notificationManager.createNotificationChannel(channel)
        }

        // Tapping opens the link in whatever app handles ACTION_VIEW for its scheme; Intent
        // matching includes the data URI, so each distinct link gets its own PendingIntent despite
        // the shared request code 0, and FLAG_UPDATE_CURRENT refreshes a matching one.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        val pendingIntent = android.app.PendingIntent.getActivity(
            context,
            0,
            intent,
            android.app.PendingIntent.FLAG_UPDATE_CURRENT or android.app.PendingIntent.FLAG_IMMUTABLE
        )

        // PRIORITY_HIGH only matters below Android O; from O on, the channel's default importance
        // governs.
        val builder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.ic_logo_futura_globo)
            .setContentTitle(titulo)
            .setContentText(mensagem)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)

        with(NotificationManagerCompat.from(context)) {
            notify(notificationId, builder.build())
        }
    }

    // Uses the same channel, id counter and MainView tap action as exibirNotificacaoComImagem,
    // without the picture.
    fun exibirNotificacaoTexto(
        context: Context,
        titulo: String,
        mensagem: String,
    ) {
        val notificationId = proximoNotificationId.incrementAndGet()
        val channelId = "notificacao_mobile_1"
        val channelName = "Notificação de Clientes"
        val channelDescription = "Notificação de Clientes"
        val importance = NotificationManager.IMPORTANCE_DEFAULT

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, channelName, importance).apply {
                description = channelDescription
            }
            val notificationManager = context.getSystemService(NotificationManager::class.java)
            notificationManager.createNotificationChannel(channel)
        }
        val intentMain = Intent(context, MainView::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }

        val pendingIntent = android.app.PendingIntent.getActivity(
            context,
            0,
            intentMain,
            android.app.PendingIntent.FLAG_IMMUTABLE
        )


        val builder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.ic_logo_futura_globo)
            .setContentTitle(titulo)
            .setContentText(mensagem)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)

        with(NotificationManagerCompat.from(context)) {
            notify(notificationId, builder.build())
        }
    }

    // The clienteID parameter shadows the property; execute passes the property. Returns null when
    // the request throws, and also when the response has no body, which is what Retrofit's body()
    // gives for non-success codes. getTokenBearer runs first, while building the arguments.
    suspend fun getNotificacoes(clienteID: Int, dataHora: String): List<Notificacao>? =
        withContext(Dispatchers.IO) {
            try {
                endpoint.getNotificacoesCliente(
                    clienteID.toString(),
                    "3201",
                    dataHora,
                    getTokenBearer()
                ).execute().body()
            } catch (ex: Exception) {
                Log.e("error", ex.message.toString())
                null
            }
        }

    // Drops the fraction of the seconds, takes the calendar date in UTC and compares it with
    // today's date in the device zone; for example, a value of 0 is 1970-01-01, so this returns
    // true.
    fun isUltDataBeforeToday(ultData: Float): Boolean {
        val instant = Instant.ofEpochSecond(ultData.toLong())
        val notificacaoData = instant.atZone(ZoneOffset.UTC).toLocalDate()
        return notificacaoData.isBefore(LocalDate.now())
    }

    // Renders epoch seconds as a UTC date-time. The milliseconds are always .000 because the
    // fraction is dropped; for example, 86400f gives 02.01.1970 00:00:00.000.
    fun formatDateFromFloat(timestamp: Float): String {
        val instant = Instant.ofEpochSecond(timestamp.toLong())
        val formatter = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss.SSS")
        return instant
            .atZone(ZoneOffset.UTC)
            .toLocalDateTime()
            .format(formatter)
    }

    // Launches a coroutine on the main dispatcher in a new scope tied to no lifecycle; the Job is
    // discarded, so callers cannot wait on it or cancel it.
    fun execute() {
        CoroutineScope(Dispatchers.Main).launch {
            withContext(Dispatchers.Main) {
                // With no stored value, the default is this moment minus one day, so a first run
                // always fetches. The local wall-clock time is encoded as if it were UTC and the
                // readers decode it with UTC, so the same wall-clock time comes back.
                val ultData =
                    FuncoesUteis.getSharedPreferences().getFloat(
                        "notificacao_cliente",
                        LocalDateTime.now().minusDays(1).toEpochSecond(ZoneOffset.UTC).toFloat()
                    )

                // Busca as notificações no máximo uma vez por dia
                if (!isUltDataBeforeToday(ultData)) return@withContext

                // An empty list counts as a response, so it still advances the stored date; only
                // null leaves the date for a retry.
                val result: List<Notificacao>? =
                    getNotificacoes(clienteID, formatDateFromFloat(ultData))

                result?.forEach {
                    // Types other than 0, 1 and 2 are skipped without notice.
                    when (it.tipo.toInt()) {
                        0 -> {
                            exibirNotificacaoTexto(
                                context,
                                it.assunto,
                                it.mensagem
                            )
                        }

                        1 -> {
                            exibirNotificacaoComImagem(
                                context,
                                it.assunto,
                                it.mensagem,
                                it.imagem
                            )
                        }

                        2 -> {
                            exibirNotificacaoLink(
                                context,
                                it.assunto,
                                it.mensagem,
                                it.link
                            )
                        }
                    }
                }

                // Só uma busca que respondeu avança a data; uma falha busca de novo na próxima vez
                if (result != null) FuncoesUteis.setFloatSharedPreferences(
                    "notificacao_cliente",
                    LocalDateTime.now().toEpochSecond(ZoneOffset.UTC).toFloat()
                )
            }
        }
    }

    // O token é obtido uma única vez e reaproveitado nas chamadas seguintes; um login sem token
    // não é guardado, e a próxima chamada tenta de novo
    private suspend fun getTokenBearer(): String {
        withContext(Dispatchers.IO) {
            try {
                // Logs in only when no token is cached. A null body or a missing access_token
                // leaves the token empty, and an exception is logged and swallowed; in both cases
                // the caller gets the empty string and passes it on to getNotificacoesCliente.
                if (tokenBearer == "") {
                    endpoint.setDadosLogin(userApi, passwordApi).execute().body()?.access_token?.let { tokenBearer = "bearer " + it }
                }
            } catch (ex: Exception) {
                Log.e("teste", ex.message.toString())
            }
        }
        return tokenBearer
    }

}
