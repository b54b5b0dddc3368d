package core.util;

import core.AppContext;
import core.CoreException;
import core.xml.Storage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Contêm métodos para realizar algumas operações com arquivos
 */
public class FileUtils {

    /**
     * Created lazily on first use. Holds every temp file until deleteTempFiles drains it.
     */
    private static List<File> tempFiles;

    /**
     * Apaga todos os arquivos que foram criados com o método {@link core.util.FileUtils#createTempFile()}
     */
    static public void deleteTempFiles() {
        if (tempFiles != null) {
            while (tempFiles.size() > 0) {
                File file = tempFiles.remove(0);
                file.delete();
            }
        }
    }

    /**
     * Lê todo o conteúdo de um {@link java.io.File} para uma sequencia de bytes ({@code byte[]})
     * @param file Arquivo origem dos bytes
     * @return Sequencia de bytes do conteúdo do arquivo
     */
    public static byte[] readBytes(File file) {
        try {
            RandomAccessFile f = new RandomAccessFile(file, "r");
            try {
                long longlength = f.length();
                // Java arrays are int-indexed, so a file of 2 GB or more is rejected before
                // allocation.
                int length = (int) longlength;
                if (length != longlength)
                    throw new IOException("File size >= 2 GB");
                byte[] data = new byte[length];
                f.readFully(data);
                return data;
            } finally {
                f.close();
            }
        } catch (Exception e) {
            // Every failure, including a missing file, surfaces as CoreException.
            throw new CoreException(e.getMessage(), e.getStackTrace());
        }
    }

    /**
     * Cria um arquivo temporário, apagado automaticamente no final da execução da aplicação
     * @return Arquivo temporário
     */
    public static File createTempFile() {
        // Only the path is created here, not the file. The random int may be negative, e.g.
        // "-42.tmp". Files are removed at VM exit or by deleteTempFiles, whichever comes first.
        File file = new File(Storage.getTempDirectory(), String.format(Locale.getDefault(), "%d.tmp", new Random().nextInt()));
        file.deleteOnExit();
        if (tempFiles == null) {
            tempFiles = new ArrayList<File>();
        }
        tempFiles.add(file);
        return file;
    }

    /**
     * Copia um raw resource para um {@link java.io.File}
     * @param rawFileId Identificador do resource raw
     * @param targetPath Caminho de destino do arquivo
     * @return {@code true} se houve sucesso ou {@code false} se houve algum erro
     * @throws NullPointerException Se {@code targetPath} é {@code null}
     */
    public static boolean copyRawResource(int rawFileId, File targetPath) {
        // An existing target is deleted first; otherwise its parent directories are created.
        if (targetPath.exists()) {
            targetPath.delete();
        } else {
            File parent = targetPath.getParentFile();
            parent.mkdirs();
        }
        InputStream inputStream = AppContext.context.getResources().openRawResource(rawFileId);
        boolean result = false;
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(targetPath);
            byte[] buffer = new byte[1024];
            int size;
            try {
                // Copying stops when read returns 0 or -1.
                while ((size = inputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, size);
                }
            } finally {
                fileOutputStream.close();
            }
            result = true;
        } catch (Exception e) {
            // Errors inside the copy are printed and reported as false rather than thrown.
            e.printStackTrace();
        } finally {
            // Closed here so that a target that cannot be opened leaves no raw resource open.
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
