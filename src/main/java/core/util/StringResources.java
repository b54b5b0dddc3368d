package core.util;

import core.AppContext;

/**
 * Fornece métodos para operações sobre Strings
 */
public class StringResources {

    /**
     * Método estático para obter uma mensagem (String), a partir de um ID de uma mensagem (R.string.(...))
     * @param resId ID do recurso (R.string.(...))
     * @return Mensagem (String) cadastrada em strings.xml
     */
    static public String getString(int resId) {
        return AppContext.context.getString(resId);
    }

    /**
     * Converte um vetor de códigos de caracteres em uma {@link java.lang.String}, subtraindo
     * de cada código o comprimento do vetor.
     * @param charCodes O vetor de códigos de caracteres
     * @return A String final
     */
    static public String fromCharCodes(int[] charCodes) {
        // Each code is reduced by the array length. For example, {67, 68, 69} has length 3 and
        // gives characters with codes 64, 65 and 66. An empty array gives "".
        int length = charCodes.length;
        StringBuilder stringBuilder = new StringBuilder();
        for (int charCode : charCodes) {
            stringBuilder.append((char) (charCode - length));
        }
        return stringBuilder.toString();
    }

}
