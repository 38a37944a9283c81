package filetool.ui;

import arcommon.ui.component.LabelFieldJComponent;
import arcommon.ui.component.MyJComboBox;

/**
 * Interface til de plugins, som er tilknytte GUIRedigerWebPage tabel ("opret")
 */
public interface GUIRedigerWebPagePluginInterface
{
    /**
     * Drives for at oprette GUI-komponenter for plugin'et.
     * @param labelFieldJComponent Komponent der komponenterne skal tilføjes til.
     */
    void opretGuiComponenter(LabelFieldJComponent labelFieldJComponent);

    /**
     * Drives for at validere plugin feltet.
     * @param uRLMyJComboBox Indeholder den valgte webpage.
     * @return Returne true hvis feltet er valideret ellers false.
     */
    boolean valider(MyJComboBox uRLMyJComboBox);

    /**
     * Drives for at oprette den valgte webpage.
     * @param guiRedigerWebPage Dialogen brugt til at opdater webpagen.
     * @param uRLMyJComboBox Den valgte webpage.
     * @param redigerElementComponent Komponent, der angiver ekstra detaljer for element.
     * @return Returnere true hvis webpage er oprettet ellers false.
     */
    boolean opretWebPage(GUIRedigerWebPage guiRedigerWebPage, MyJComboBox uRLMyJComboBox, RedigerFilComponent redigerElementComponent);
}
