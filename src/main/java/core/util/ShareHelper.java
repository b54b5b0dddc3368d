package core.util;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Handler;
import android.view.View;

import androidx.core.content.FileProvider;

import core.AppContext;
import core.CoreException;
import core.ui.Activity;
import core.ui.BaseFragment;
import core.ui.Overlay;
import core.ui.UiManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** @noinspection ALL*/
public class ShareHelper {

    /**
     * Holds share settings set through the with/set methods. A title is required for both kinds of
     * share.
     */
    private File imageDir;
    private String title;
    private String subject;
    private String text;
    private final String folderName = "garvinor_screenshot";
    private final String fileName = "screenshot.jpg";
    private View view;

    private PrepareListener prepareListener;
    private FinishListener finishListener;

    public static interface PrepareListener {
        public void onPrepare(Object sender, PrepareContext prepareContext);
    }

    public static interface FinishListener {
        public void onFinish(Object sender, FinishContext finishContext);
    }

    /**
     * Given to PrepareListener. Its overlay is created and shown over the view whenever a view is
     * set.
     */
    public class PrepareContext {

        private ShareHelper shareHelper;
        public Overlay overlay;

        public PrepareContext(ShareHelper shareHelper) {
            setShareHelper(shareHelper);
            overlay = new Overlay();
            if(getView() != null) {
                overlay.setView(getView()).setVisible(true);
            }
        }

        public ShareHelper getShareHelper() {
            return shareHelper;
        }

        private void setShareHelper(ShareHelper shareHelper) {
            this.shareHelper = shareHelper;
        }

        public View getView() {
            return getShareHelper().getView();
        }
    }

    public class FinishContext {

        private ShareHelper shareHelper;
        public Overlay overlay;

        public FinishContext(ShareHelper shareHelper) {
            setShareHelper(shareHelper);
            overlay = new Overlay();
            if(getView() != null) {
                overlay.setView(getView()).setVisible(true);
            }
        }

        public ShareHelper getShareHelper() {
            return shareHelper;
        }

        private void setShareHelper(ShareHelper shareHelper) {
            this.shareHelper = shareHelper;
        }

        public View getView() {
            return getShareHelper().getView();
        }
    }

    private Bitmap captureBitmap() {
        View view = getView();
        // The view must already be laid out; zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Poe em prática o compartilhamento
     * @return Própria instância de {@link ShareHelper}
     */
    public ShareHelper shareScreenshot() {

        // Without storage permission nothing is shared, no listener is called, and the caller just
        // gets this back.
        if(!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            System.out.println("Necessária permissão android.permission.WRITE_EXTERNAL_STORAGE. Libere manualmente a permissão de acesso à memória");
            return this;
        }
        if(getTitle() == null) {
            throw new CoreException("title não definido");
        }
        if(getView() == null) {
            throw new CoreException("view não defindia");
        }

        // The directory and .nomedia are prepared before the prepare listener, so a failure there
        // throws before the listener runs.
        prepareDirectory();
        notifyPrepareListener();

        // Captura e compartilha após um breve atraso; o listener de finalização é notificado depois
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Handler() binds to the calling thread's Looper, so this method must be called on
                // a thread that has one. Capture runs 250 ms after the prepare listener, so it
                // reflects the view as drawn by then.
                saveScreenshot();
                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");
                // The file name is fixed, so each share overwrites the previous screenshot.
                // A content URI from the app's FileProvider, readable by the app that receives it.
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(AppContext.context, AppContext.context.getPackageName() + ".fileprovider", new File(getImageDir(), fileName)));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                AppContext.context.startActivity(Intent.createChooser(intent, getTitle()));
            }
        }, 250L);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The finish listener runs 500 ms after the call, whether or not the capture or
                // chooser succeeded.
                notifyFinishListener();
            }
        }, 500L);

        return this;
    }

    /**
     * Compartilha o texto definido com o respectivo título
     * @return {@code this}
     */
    public ShareHelper shareText() {
        if(getTitle() == null) {
            throw new CoreException("title não definido");
        }
        if(getText() == null) {
            throw new CoreException("text não definido");
        }
        notifyPrepareListener();
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, getText());
        if(getSubject() != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, getSubject());
        }
        intent.setType("text/plain");
        AppContext.context.startActivity(Intent.createChooser(intent, getTitle()));
        // The finish listener is called right after the chooser starts, not after the user picks a
        // target.
        notifyFinishListener();
        return this;
    }

    /**
     * Prepara o diretório para salvar o arquivo temporário
     */
    private void prepareDirectory() {
        setImageDir(ensurePictureDirectory());
        createNoMediaFile();
    }

    /**
     * Salva a imagem na pasta indicada
     */
    private void saveScreenshot() {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // JPEG at quality 90 is encoded fully in memory before writing.
        captureBitmap().compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);
        final File targetFile = new File(getImageDir(), fileName);
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(targetFile);
            fileOutputStream.write(byteArrayOutputStream.toByteArray());
        } catch (Exception e) {
            // Any write error becomes CoreException; the stream is closed either way.
            throw new CoreException();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Cria o diretório caso não exista
     * @return Diretório na memória externa para salvar o arquivo temporário
     */
    private File ensurePictureDirectory() {
        File parentDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folderName);
        if (!parentDirectory.exists()) {
            parentDirectory.mkdirs();
        }
        // Checking again catches a failed mkdirs, e.g. when storage is unavailable.
        if (!parentDirectory.exists()) {
            throw new CoreException("Sem permissão para criar diretório");
        }
        return parentDirectory;
    }

    /**
     * Cria o arquivo .nomedia no diretório indicado ({@link #getImageDir()}) para evitar o aparecimento do arquivo na galeria
     */
    private void createNoMediaFile() {
        File noMedia = new File(getImageDir(), ".nomedia");
        if (!noMedia.exists()) {
            try {
                noMedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                throw new CoreException();
            }
        }
    }

    /**
     * <p>
     *     Obtém a View que servira de base para criar a imagem.
     * </p>
     * @return View onde a imagem sera gerada
     */
    private View getView() {
        return view;
    }

    /**
     * Indica uma view q sera capturada a imagem.
     * @param view View que sera capturada a imagem
     * @return Apenas retorna a própria instância
     */
    public ShareHelper setView(View view) {
        this.view = view;
        return this;
    }

    public ShareHelper setListeners(PrepareListener prepareListener, FinishListener finishListener) {
        setPrepareListener(prepareListener);
        setFinishListener(finishListener);
        return this;
    }

    /**
     * <p>
     *     Indica o diretório onde a imagem será criada temporariamente
     * </p>
     * @return Diretório destino da imagem
     */
    private File getImageDir() {
        return imageDir;
    }

    /**
     * <p>
     *     Indica o diretório onde a imagem será criada temporariamente
     * </p>
     * @param imageDir Diretório destino da imagem
     */
    private void setImageDir(File imageDir) {
        this.imageDir = imageDir;
    }

    private String getTitle() {
        return title;
    }

    private void setTitle(String title) {
        this.title = title;
    }

    public ShareHelper withTitle(String title) {
        setTitle(title);
        return this;
    }

    public ShareHelper withTitleResource(int resourceId) {
        // The string is resolved immediately with the controller's context.
        return withTitle(UiManager.getInstance().getController().getContext().getString(resourceId));
    }

    public ShareHelper() {
    }

    /**
     * Runs granted when the storage permission is held, else asks Android for it: the answer runs
     * granted or refused.
     */
    public void requestPermission(BaseFragment.Callback refused, BaseFragment.Callback granted) {
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            granted.call();
        } else {
            ((Activity) AppContext.context).requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, refused, granted);
        }
    }

    private boolean hasPermission(String permission) {
        // Grants held by either the calling process or this app count.
        return AppContext.context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private String getSubject() {
        return subject;
    }

    private void setSubject(String subject) {
        this.subject = subject;
    }

    public ShareHelper withSubject(String subject) {
        setSubject(subject);
        return this;
    }

    private String getText() {
        return text;
    }

    private void setText(String text) {
        this.text = text;
    }

    public ShareHelper withText(String text) {
        setText(text);
        return this;
    }

    private void notifyPrepareListener() {
        if(getPrepareListener() != null) {
            getPrepareListener().onPrepare(this, new PrepareContext(this));
        }
    }

    private void notifyFinishListener() {
        if(getFinishListener() != null) {
            getFinishListener().onFinish(this, new FinishContext(this));
        }
    }

    private PrepareListener getPrepareListener() {
        return prepareListener;
    }

    private ShareHelper setPrepareListener(PrepareListener prepareListener) {
        this.prepareListener = prepareListener;
        return this;
    }

    private FinishListener getFinishListener() {
        return finishListener;
    }

    private ShareHelper setFinishListener(FinishListener finishListener) {
        this.finishListener = finishListener;
        return this;
    }

}
