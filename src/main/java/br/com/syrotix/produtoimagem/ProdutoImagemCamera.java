/*
 * Holds one product loaded from the database and a list of photo paths taken for it. It builds a
 * small preview of each photo on a background thread and writes every path as a ProdutoImagem row
 * in one transaction. The product is found by barcode, reference, numeric id, or a fallback
 * between barcode and reference, with the mode chosen by Parametros. A failed barcode or reference
 * lookup can be handed to a grade dialog listener instead of being thrown. startThread must run
 * before addFoto, which posts to the background handler, and stopThread ends that thread.
 */
package br.com.syrotix.produtoimagem;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import br.com.syrotix.R;
import br.com.syrotix.produtograde.IProdutoGradeListener;

import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.BaseDados;
import futura.android.util.br.FuncoesUteis;

import genericFutura.bd.produto.ProdutoDB;
import genericFutura.model.geral.Parametros;
import genericFutura.model.produto.Produto;
import genericFutura.model.produto.ProdutoImagem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProdutoImagemCamera
{
  /**
   * The single Produto that every lookup fills in place; an id of 0 means nothing is loaded, and
   * every getter below turns that into null.
   */
  private final Produto mProduto;
  /**
   * Created with new Handler() in the constructor, so it uses the looper of the thread that builds
   * this object, and afterLoadPreview runs on that thread.
   */
  private Handler       mMainHandler;
  private Listener      mListener;

  /**
   * mBackgroundHandler and mHandlerThread exist only between startThread and stopThread; addFoto
   * needs them to be set.
   */
  private Handler       mBackgroundHandler;
  private HandlerThread mHandlerThread;

  /**
   * Wrapped by Collections.synchronizedList, so each single add, get and size call is
   * synchronized.
   */
  private final List<Foto> mProdutoFotos;

  /**
   * Optional; when set, a failed barcode or reference lookup is offered to showDialogProdutoGrade
   * and is only rethrown if that returns false.
   */
  protected IProdutoGradeListener mProdutoGradeDialogListener;

  public ProdutoImagemCamera()
  {
    mProduto        = new Produto();
    mMainHandler    = new Handler();
    mProdutoFotos   = Collections.synchronizedList(new ArrayList<>());
  }

  public void setProdutoGradeDialogListener(IProdutoGradeListener pProdutoGradeListener)
  {
    mProdutoGradeDialogListener = pProdutoGradeListener;
  }

  public void addFoto(String pFoto, Resources pResources)
  {
    // The Foto is listed before its preview exists, so getFoto can return an entry whose
    // getPreview is still null until the background task below finishes.
    Foto lFoto = new Foto(pFoto);
    mProdutoFotos.add(lFoto);

    mBackgroundHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        // The image is decoded and resized here, on the background looper, so the calling thread
        // is not blocked by it.
        Bitmap lBitmap = FuncoesUteis.getImagemRedimensionada(pFoto, pResources, 64);
        lFoto.setPreview(lBitmap);

        if (mListener != null)
        {
          mMainHandler.post(new Runnable()
          {
            @Override
            public void run()
            {
              // mListener is checked again inside the posted task because setListener may replace
              // or clear it between posting and running.
              if (mListener != null)
                mListener.afterLoadPreview();
            }
          });
        }
      }
    });
  }

  public Integer getCount()
  {
    return mProdutoFotos.size();
  }

  public Foto getFoto(int pIndice)
  {
    return mProdutoFotos.get(pIndice);
  }

  public void setProdutoCodigoBarra(String pProdutoCodigoBarra) throws Exception
  {
    try
    {
      // Skips the reload when the loaded product's first barcode already equals the input,
      // ignoring case.
      if (getProdutoCodigoBarra() != null && getProdutoCodigoBarra().equalsIgnoreCase(pProdutoCodigoBarra))
        return;

      // With no product loaded, a blank input is ignored instead of being reported as not found.
      if (getProdutoCodigoBarra() == null && pProdutoCodigoBarra.trim().equalsIgnoreCase(""))
        return;

      // LoadProdutoCodigoBarra fills mProduto in place; a false result becomes a not-found
      // ExceptionRes, which the catch below handles like any other failure.
      if (!ProdutoDB.getInstance().LoadProdutoCodigoBarra(pProdutoCodigoBarra, mProduto))
        throw new ExceptionRes(R.string.produto_nao_encontrado);

      mProduto.getProdutoImagens();
    }
    catch (Exception lE)
    {
      // With no grade listener, every failure is logged and rethrown. With one, it is logged and
      // showDialogProdutoGrade gets the typed code; a true return swallows the exception, so the
      // method returns normally with whatever mProduto then holds.
      if (mProdutoGradeDialogListener == null)
      {
        Log.e("PedidoItem", "LoadProduto", lE);
        throw lE;
      }

      Log.e("PedidoItem", "LoadProduto", lE);

      if (mProdutoGradeDialogListener != null)
        if (!mProdutoGradeDialogListener.showDialogProdutoGrade(pProdutoCodigoBarra))
          throw lE;
    }
  }

  /**
   * Returns the loaded product's key in the form of the configured code type; the two fallback
   * modes report the code of the type they try first. It is null when nothing is loaded or the
   * type matches no case.
   */
  public String getCarregarProdutoByType()
  {
    switch (Parametros.getInstace().getProdutoCodigoTipos())
    {
      case CODIGO_BARRA:                return getProdutoCodigoBarra();
      case REFERENCIA:                  return getProdutoCodigoReferencia();
      case ID:                          return getProdutoString();
      case CODIGO_BARRA_REFERENCIA:     return getProdutoCodigoBarra();
      case REFERENCIA_CODIGO_BARRA:     return getProdutoCodigoReferencia();
    }

    return null;
  }

  public String getProdutoString()
  {
    if (mProduto.getId().intValue() == 0)
      return null;

    return mProduto.getId().toString();
  }

  /**
   * An empty string is ignored; any other text must parse as an Integer, so "12" loads product 12
   * while "12a" logs and rethrows a NumberFormatException.
   */
  public void setProdutoString(String pProdutoInteger) throws Exception
  {
    try
    {
      if (!pProdutoInteger.equals(""))
        setProdutoInteger(Integer.valueOf(pProdutoInteger));
    }
    catch (Exception lE)
    {
      Log.e("PedidoItem", "LoadProduto", lE);
      throw lE;
    }
  }

  /**
   * Empty input returns false without touching the product. Otherwise it dispatches on the
   * configured type and returns true only if a product with a nonzero id is loaded afterwards.
   */
  public boolean setCarregarProdutoByType(String pProdutoCodigo) throws Exception
  {
    if (pProdutoCodigo.equals(""))
      return false;

    switch (Parametros.getInstace().getProdutoCodigoTipos())
    {
      case CODIGO_BARRA:                setProdutoCodigoBarra(pProdutoCodigo); break;
      case REFERENCIA:                  setProdutoCodigoReferencia(pProdutoCodigo); break;
      // In ID mode, text that does not parse, such as "abc" or "3000000000" (beyond the Integer
      // range), becomes the valor_maior_permitido_campos_id message.
      case ID:
        Integer lCodigo = 0;
        try
        {
          lCodigo = Integer.valueOf(pProdutoCodigo);
        }
        catch (Exception lE)
        {
          throw new ExceptionRes(R.string.valor_maior_permitido_campos_id);
        }

        setProdutoInteger(lCodigo);
        break;
      case CODIGO_BARRA_REFERENCIA:     setProdutoCodigoBarraReferencia(pProdutoCodigo); break;
      case REFERENCIA_CODIGO_BARRA:     setProdutoReferenciaCodigoBarra(pProdutoCodigo); break;
    }

    return getProdutoInteger() != null && getProdutoInteger() != 0;
  }

  public Integer getProdutoInteger()
  {
    if (mProduto.getId().intValue() == 0)
      return null;

    return mProduto.getId();
  }

  public void setProdutoInteger(Integer pProdutoInteger) throws Exception
  {
    try
    {
      if (getProdutoInteger() != null && getProdutoInteger() == pProdutoInteger)
        return;

      // LoadProduto fills mProduto by id. Unlike the barcode and reference setters, a failure here
      // is always logged and rethrown, and the grade listener is never consulted.
      if (!ProdutoDB.getInstance().LoadProduto(pProdutoInteger, mProduto))
        throw new ExceptionRes(R.string.produto_nao_encontrado);
    }
    catch (Exception lE)
    {
      Log.e("PedidoItem", "LoadProduto", lE);
      throw lE;
    }
  }

  /**
   * Tries the reference first; any exception from it, including not found, falls through to a
   * barcode lookup with the same text, and only the barcode failure propagates. If a grade
   * listener swallows the reference failure, no exception is thrown, so the barcode is never
   * tried.
   */
  private void setProdutoReferenciaCodigoBarra(String pProdutoCodigo) throws Exception
  {
    try
    {
      setProdutoCodigoReferencia(pProdutoCodigo);
    }
    catch (Exception lE)
    {
      setProdutoCodigoBarra(pProdutoCodigo);
    }
  }

  /**
   * Mirror of setProdutoReferenciaCodigoBarra: the barcode first, then the reference if the
   * barcode lookup throws.
   */
  private void setProdutoCodigoBarraReferencia(String pProdutoCodigo) throws Exception
  {
    try
    {
      setProdutoCodigoBarra(pProdutoCodigo);
    }
    catch (Exception lE)
    {
      setProdutoCodigoReferencia(pProdutoCodigo);
    }
  }

  /**
   * Same rules as setProdutoCodigoBarra, but matching and loading by reference.
   */
  public void setProdutoCodigoReferencia(String pProdutoCodigoReferencia) throws Exception
  {
    try
    {
      if (getProdutoCodigoReferencia() != null && getProdutoCodigoReferencia().equalsIgnoreCase(pProdutoCodigoReferencia))
        return;

      if (getProdutoCodigoReferencia() == null && pProdutoCodigoReferencia.trim().equalsIgnoreCase(""))
        return;

      if (!ProdutoDB.getInstance().LoadProdutoReferencia(pProdutoCodigoReferencia, mProduto))
        throw new ExceptionRes(R.string.produto_nao_encontrado);

      mProduto.getProdutoImagens();
    }
    catch (Exception lE)
    {
      if (mProdutoGradeDialogListener == null)
      {
        Log.e("PedidoItem", "LoadProduto", lE);
        throw lE;
      }

      Log.e("PedidoItem", "LoadProduto", lE);

      if (mProdutoGradeDialogListener != null)
        if (!mProdutoGradeDialogListener.showDialogProdutoGrade(pProdutoCodigoReferencia))
          throw lE;
    }
  }

  public String getProdutoCodigoBarra()
  {
    if (mProduto.getId().intValue() == 0)
      return null;

    // Only entry 0 of the product's barcodes is used, so a product with several reports only its
    // first.
    return String.valueOf(mProduto.getProdutoCodigoBarras(0).getCodigoBarra());
  }

  public String getProdutoCodigoReferencia()
  {
    if (mProduto.getId().intValue() == 0)
      return null;

    return mProduto.getReferencia();
  }

  public Produto getProduto()
  {
    return mProduto;
  }

  public void setListener(Listener pListener)
  {
    mListener = pListener;
  }

  public void startThread()
  {
    // A single named thread whose looper backs mBackgroundHandler; every preview task from addFoto
    // runs on it in posting order.
    mHandlerThread = new HandlerThread("ImageProcessingThread");
    mHandlerThread.start();
    mBackgroundHandler = new Handler(mHandlerThread.getLooper());
  }

  public void stopThread()
  {
    try
    {
      // quitSafely lets messages already due run first, and join then waits for the thread to end,
      // so a preview in progress finishes before the handler is dropped. Any exception here is
      // only logged.
      mHandlerThread.quitSafely();
      mHandlerThread.join();
      mHandlerThread     = null;
      mBackgroundHandler = null;
    }
    catch (Exception lE)
    {
      Log.e("ProdutoImagemCamera","stopThread",lE);
    }
  }

  /**
   * Saves one ProdutoImagem per photo, linked to the current product id, inside one transaction.
   * Only the path is stored, not the preview. The first failing Save stops the loop, rolls back
   * and rethrows; an empty list commits an empty transaction.
   */
  public void save() throws Exception
  {
    BaseDados lBaseDados = BaseDados.getInstance();
    lBaseDados.StartTransaction();
    try
    {
      for (Foto lFoto : mProdutoFotos)
      {
        ProdutoImagem lProdutoImagem = new ProdutoImagem();
        lProdutoImagem.setFk_Produto(mProduto.getId());
        lProdutoImagem.setFoto(lFoto.getPath());
        lProdutoImagem.Save();
      }

      lBaseDados.CommitTransaction();
    }
    catch (Exception lE)
    {
      lBaseDados.RollbackTransaction();
      throw lE;
    }
  }

  /**
   * Pairs a photo path with its reduced preview bitmap, which stays null until the background task
   * in addFoto sets it.
   */
  public static class Foto
  {
    private final String mPath;
    private Bitmap mPreview;

    public Foto(String pPath)
    {
      mPath = pPath;
    }

    public String getPath()
    {
      return mPath;
    }

    public Bitmap getPreview()
    {
      return mPreview;
    }

    public void setPreview(Bitmap pBitmap)
    {
      mPreview = pBitmap;
    }

  }

  /**
   * Called on mMainHandler's thread once for each preview that addFoto finishes building.
   */
  public interface Listener
  {
    void afterLoadPreview();
  }
}
