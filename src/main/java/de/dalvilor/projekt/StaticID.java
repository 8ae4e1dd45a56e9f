/*
 * Holds every user-facing text of the app in seven languages in one in-memory table and hands out
 * single entries on request. A caller picks a text by its row index and a language by its column
 * index, and getIDText reads that cell directly with no lookup by key, search or fallback. The
 * table is the only state; within this class it is set once when the object is built and
 * afterwards only read. Callers therefore need to know the fixed row numbers, such as row 27 for
 * the "saved" notice or row 71 for "present", and keep them in step with the order of the rows
 * below.
 */
package de.dalvilor.projekt;

/**
 * getIDText is an instance method, so a caller creates a StaticID object first; each object
 * carries its own reference to the table, built when the object is constructed, and holds no other
 * fields.
 */
public class StaticID {
	/**
	 * Rows 0 to 86 are texts and columns 0 to 6 are languages in the order German, English,
	 * Finnish, Dutch, French, Italian, Romanian; each row has seven cells, so any valid column
	 * works on every row. Row 0 holds each language's own name. Equal German texts can sit in
	 * different rows with different translations, e.g. rows 11 and 19 both read "Buchen" but give
	 * "Clock In/Out" and "Clock" in English, so a caller must pick by index, not by text. Row 41
	 * packs three labels split by "\n", and some cells in row 52 end in spaces; both are returned
	 * unchanged.
	 */
	private String AllText[][] = {
			{"Deutsch", "English","Suomi","Nederlands","Français","Italiano","Romana"},
			{"Speichern","Save","Tallentaa","Bevestigen","Sauver","Salvare","Salveaza"},
			{"Einstellungen","Settings","Asetukset","Parameters","Paramètres","Parametri","Setari"},
			{"GPS Daten","GPS Data","GPS-tiedot","GPS-gegevens","Données GPS","Dati GPS","Data GPS"},
			{"Intervall", "Interval","Aikaväli","Interval","Intervalle","Intervallo","Interval"},
			{"Adresse", "Address","Osoite","Adres","Adresse","Indirizzo","Adresa"},
			{"Port","Port","Portin","Poort","Porte","Porta","Port"},
			{"Demo-Modus", "Demo mode", "Esittelytila","Demo mode","Mode démo","Modalità Demo","Varianta Demo"},
			{"Demomodus aktiviert die Nutzung eines Testservers zum Ausprobieren der Anwendung",
				"Demo mode enables the use of a test server to try the application","Demo-tila mahdollistaa käytön testi palvelin kokeilla sovelluksen",
				"Demo Mode maakt gebruik van een test server om de applicatie te proberen",
				"Mode Démo permet l´utilisation d´un serveur test pour essayer l´application",
				"Demo Mode abilita l´utilizzo di un server di prova per provare l´applicazione","Varianta  demo permite utilizarea unui server de testare pentru a incerca aplicatia."},
			{"Server-Einstellungen", "Server Settings", "Palvelimen Asetukset", "Server Instellingen", "Paramètres du serveur", "Impostazioni del server", "Setari server"},
			{"Sprache", "Language", "Kieli", "Taal", "Langue", "Lingua", "Limba"},
			{"Buchen", "Clock In/Out", "Kello", "Boeken", "Pointer", "Timbrare", "Pontare intrare /iesire"},
			{"Wochenübersicht", "Clockings", "Kirjakset", "Boekingen", "Pointages", "Registrazioni", "Pontaje"},
			{"Kommen/Gehen","Clock in/out","Sisäänkirjaus/Uloskirjaus","IN/UIT","ENTREE/SORTIE","Entrata/Uscita","Pontare intrare /iesire"},
			{"Abbrechen","Close","Sulje","Sluiten","Fermer","Chiudi","Iesire"},
			{"OK","Confirm","Sourita","Bevestigen","Confirmer","Accetta","Confirmare"},
            {"Woche","Week","Viikko","Week","Semaine","Settimana","Saptamana"},
			{"wochenübersicht","Weekly overview","Weekly yleiskatsaus","Weekoverzicht","Aperçu hedomadaire","Riepilogo settimanale", "Prezentare saptamana"},
			{"KEINE INFORMATION","NO INFORMATION","EI TIETOJA","GEEN INFORMATIE", "PAS D´INFORMATIONS", "NESSUNA INFORMAZIONE","Nici o informatie"},
			{"Buchen","Clock","Terminaali","Boeken", "Pointer", "Terminale","Ceas"},
			{"Demo-Modus deaktiviert!", "Demo mode deactivated!", "Demo-tila poistettu!","Demo mode uitgeschakeld!","Mode Démo désactivé!","Modalità demo disattivata!","Modul demo dezactivat!"},
			{"Bitte tragen Sie die Server Parameter ein.","Please define the server parameter.", "Syötä tietosi.", "Gelieve uw gegevens in te vullen.","Veuillez entrer vos données.","Si prega di inserire i vostri dati.","Va rog sa definiti parametrii serverului"},
			{"Information", "Information", "Tiedotus","Informatie","Information","Informazione","Informatii"},
			{"Bitte stellen Sie zuerst die Serveradresse ein.", "Please enter the server address first.", "Ota ensin palvelimen osoite.", "Gelieve eerst het server adres in te voeren.","Entrez d'abord l'adresse du serveur.","Per favore inserire prima l'indirizzo del server.","Introduceti mai intai adresa serverului"},
			{"Demo-Modus aktiviert!","Demo mode activated!","Demo-tila aktivoitu!","Demo mode geactiveerd!","Mode démo activé!","Modalità demo attiva!", "Modulul demo activat !"},
			{"Serveradresse und Port werden vom Gerät ausgewählt.", "Server address and port will be defined by the app.","Palvelimen osoite ja portti voidaan valita laitteen.", "Server adres en poort wordt geselecteerd door het toestel.","L’ adresse du serveur et le port sont choisis par l’appareil.","Indirizzo del server e la porta può essere selezionata dall'unità.", "Adresa si portul serverului vor fi definite de aplicatie "},
			{"Bei der Datenübertragung ist ein Fehler aufgetreten. Eventuell wurde die Verbindung zum Server unterbrochen!","An error has occurred during data transfer. Maybe the connection to the server was interrupted!","Tiedonsiirron aikana on tapahtunut virhe. Mahdollisesti yhteys katkeaa palvelimeen!","Tijdens de gegevensoverdracht is een fout opgetreden. Mogelijk werd de verbinding met de server verbroken!","Pendant de la transmission de données une erreur s‘est apparue. Peut-être la connexion avec le serveur est perdue!","Durante la trasmissione dei dati si è verificato un errore. Forse si perde la connessione al server!","S-a produs o eroare in timpul transferului de date. Poate conexiunea la server a fost intrerupta!"},
			{"Gespeichert!", "Saved!", "Tallennettu!", "Opgeslagen!","Enregistré!","Salvato!", "Salvat!"},
			{"Ihre Einstellungen wurden gespeichert.","Your settings have been saved.", "Asetukset on tallennettu.", "Uw instellingen zijn opgeslagen.","Vos paramètres sont enregistrés.","Le impostazioni sono state salvate.", "Setarile tale au fost salvate."},
			{"Fehler!", "Error!", "Virhe!", "Fout!","Erreur!", "Errore!", "Eroare"},
			{"Ihre Einstellungen wurden nicht gespeichert.","Your settings were not saved.","Sinun asetuksia ei tallenneta.","Uw instellingen werden niet opgeslagen.","Vos paramètres ne sont pas enregistrés.","Le impostazioni non sono state salvate.", "Setarile tale nu au fost salvate "},
			{"Ortungsdienst verweigert.", "Denied positioning service.", "Lennolle paikannus palvelu.", "Positiebepaling geweigerd.","Service de localisation refusé.","Servizio di posizionamento negato.", "Serviciul de pozitionare negat."},
			{"Um die Ortungsdienste wieder zu aktivieren, gehen Sie in die Einstellungs App und genehmigen die Ortungsdienste für diese Applikation.","To enable location services again, go into the Settings App and approve Location Services for this application.","Jotta paikannuspalvelut uudelleen, mene Asetukset App ja hyväksyä sijoittaminen tähän sovellukseen.","Om de positiebepaling weer in te schakelen, ga naar de Instellingen voor de App en keur de positiebepaling voor deze toepassing goed.","Pour réactiver les services de localisation, aller dans les paramètres de l'App et approuver les services de localisation.","Per abilitare di nuovo i servizi di localizzazione, andare in App Impostazioni e approvare servizi di localizzazione per questa applicazione.", "Pentru a activa din nou serviciile de locatie, accesati setarile aplicatiei si aprobati serviciile de locatie pentru aceasta aplicatie."},
			{"Ortungsdienste deaktiviert.","Location services disabled.","Sijainti palveluiden käytöstä.","Positiebepaling uitgeschakeld.","Les services de localisation désactivées.","Servizi di localizzazione disattivati.", "Serviciile de localizare sunt dezactivate"},
			{"Aktivieren Sie die Ortungsdienste in Ihren Einstellungen.","Activate location services in your settings.","Aktivoi paikannuspalvelut in asetukset","Activeer positiebepaling in uw instellingen.", "Activer le service de localisation dans vos paramètres.","Attivare i servizi di localizzazione nelle impostazioni.", "Activati serviciile de locatie in setarile telefonului."},
			{"Lade", "Loading","Tiedonsiirto","Data Overdracht","Transfert de données","Trasferimento dati", "Se incarca"},
			{"Synchronisiere Daten...", "Synchronize data ...", "Tietojen synkronointi ...", "Synchroniseer gegevens ...", "Synchroniser les données ...","Sincronizza dati ...","Sincronizare date "},
			{"Tagesübersicht", "Daily overview","Päivittäinen yhteenveto","Dagoverzicht","Aperçu journalière","Panoramica giornaliera","Prezentare zilnica"},
			{"Start", "Start","Alku","Begin","Début","Inizio","Inceput"},
			{"Ende", "End","Loppu","Einde","Fin","Fine","Sfarsit"},
			{"Gebucht!","Clocked in/out!","Kellotti in / out!","Geboekt!","Pointée!","Cronometrato in / out!","Pontaje iesire /intrare"},
			{"Ist: \nSoll: \nSaldo:","Act: \nNorm: \nBal.:", "Toteu.: \nTavoite: \nSaldo:", "Reg: \nNorm.: \nSaldo:", "Reg: \nNorme: \nSolde:", "Reg: \nNorm: \nSaldo:","Ore:\nNorma: \nTotal:\n"},
			{"Verbindungseinstellungen","Connection Settings","Asetukset","Parameters","Paramètres","Parametri","Setari de conectare"},
			{"Verbindungsintervall wenn Offline-Buchungen vorliegen", "Time to conncet the server again in case of offline clockings","", "", "","","Timpul pentru conectarea din nou a serverului in cazul pontarii offline"},
			{"Abbruch","Cancel","","Annuleren","Annuler","","Anulare"},
			{"Buchung wurde OFFLINE gespeichert!","Clocking was saved OFFLINE!","","De boeking werd OFFLINE opgeslagen","Le pointage est enregistré OFFLINE","","Pontarea a fost salvata offline"},
			{"Buchung wurde ONLINE gespeichert!","Clocking was saved ONLINE!","","De boeking werd ONLINE opgeslagen","Le pointage est enregistré ONLINE","","Pontarea a fost salvata online"},
			{"GPS ist nicht aktiviert. Wollen Sie es in den Einstellungen aktivieren?","GPS is not activated. Do you want to activate it now?","","GPS is niet geactiveerd. Wilt u deze nu activeren?","GPS n’est pas activé. Est-ce que vous voulez l’activer maintenant?","","GPS nu este activat. Vrei sa il activezi in setari?"},
			{"Bitte Überprüfen Sie die Serverparameter in den Einstellungen oder aktivieren Sie den Demo Modus.","Please check the server parameters under settings or activate the demo mode!","","Gelieve de server parameters te controleren onder instellingen of activeer de demo mode!","Veuillez vérifier les paramètres du serveur ou activer la version démo!","","Verificati parametrii serverului in setari sau activati modulul demo"},
			{"HTTPS-Modus","HTTPS mode","HTTPS mode","HTTPS-modus","Mode HTTPS","Modalità HTTPS","Modul HTTPS"},
			{"Verschlüsselte Übertragung. Erfordert einen zertifizierten Webserver.","Requires a certified webserver.","Requires a certified webserver.","Vereist een gecertificeerde webserver.","Nécessite un serveur Web certifié.","Richiede un server Web certificato.","Necesita un server web certificat"},
			{"Projekt","Project","Project","Project","Projet","Progetto","Proiect"},
			{"Arbeitsgang","Work          ","Työ        ","Werk        ","Opération      ","Lavoro","Munca"},
			{"Kostenstelle","Cost center","Työpiste","Kostenplaats","Centre de coûts","Centro di costo","Centru de cost"},
			{"Abwesenheitsantrag","Request for absence","Request for absence","Aanvraag voor afwezigheidsreden","Demande d'absence","Richiesta di assenza","Cerere de absenta"},
			{"Buchungsantrag","Request for clocking","Request for clocking","Aanvraag voor in/uit boeking","Demande début/fin pointage","Richiesta di registrazione","Cerere pentru ceas"},
			{"Antragsstatus","Status of requests","Status of requests","Status van de aanvraag","Statu des demandes","Stato richiesta","Starea cererii"},
			{"Mitarbeiterstatus","Status of employees","Paikallaolija-taulu","Aanwezigheidstabel","Tableau des présences","Tabulato situazione","Statutul angajatilor"},
			{"Information","Information","Tiedotus","Informatie","Information","Informazione","Informare"},
			{"Antrag absenden","Send request","Send request","Aanvraag verzenden","Envoyer demande","Send request","Trimite cerere"},
			{"Abwesenheit","Absence","Poissaolo","Afwezigheid","Absence","Assenza","Absente"},
			{"Kommentar","Comment","Kommentti","Opmerking","Remarque","Commento","Comentarii"},
			{"Datum","Date","Pvm.","Datum","Date","Data","Data"},
			{"Uhrzeit","Time","Time","Tijd","Temps","Ora","Timp"},
			{"Funktionscode","Function code","Tapahtumakoodi","Functiecode","Code fonction","Codice funzione","Cod functie"},
			{"Kommen / Gehen","Clock in / out","Clock in / out","in / uit","Entree / Sortie","Entrata / Uscita","Venire / Plecare"},
			{"Abgeschlossene Anträge","Completed requests","Completed requests","Afgehandelde aanvragen","Demandes traitées","Richieste compiute","Cerere completata"},
			{"Offene Anträge","Open requests","Open requests","Openstaande aanvragen","Demandes ouvertes","Richieste aperte","Cerere deschisa"},
			{"Keine Anträge vorhanden","No requests found","No requests found","Geen aanvragen beschikbaar","Aucune demande disponible","Nessuna richiesta disponibile","Nu a fost gasita nici o solicitare"},
			{"Unbekannte App-ID!","Unknown app id!","Unknown app id!","Onbekende APP ID","ID APP inconnu","ID APP sconosciuto","Id-ul aplicatiei este necunoscut"},
			{"Antrag wurde übertragen!","Request successfully transferred!","Request successfully transferred","Aanvraag succesvol overgedragen!","La demande a été transférée!","La richiesta è stata trasferita","Cerere transferata  cu succes"},
			{"Anwesend","Present","Kirjautuneena","Aanwezig","Présent","Presente","Prezent"},
			{"Abwesend (Haus verlassen)","Absent (left house)","Poissa (oli kirjautuneena)","Afwezig na aanwezig","Absent apès présent","Assente (abbandonato edificio)","Absent ( a parasit incinta)"},
			{"Entschuldigt","Excused","Anteeksi","Verontschuldigd","Excusé","Scusati","Scuzat"},
			{"Unbekannt","Unknown","Tuntematon","Onbekend","Inconnu","Sconosciuto","Necunoscut"},
			{"Abgeschlossen","Completed","Completed","Afgehandeld","Traitées","Compiute","Finalizat"},
			{"Offen","Open","Open","Openstaand","Ouvertes","Aperte","Deschis"},
			{"Abwesend","Absent","Poissa","Afwezig","Absent","Assente","Absent"},
			{"Suche nach aktualisierten Standortdaten ...", "Searching for updated location data ...","Päivitettyjen sijaintitietojen etsiminen","Zoeken naar bijgewerkte locatiegegevens ...","Recherche de données de localisation mises à jour ...","Ricerca di dati sulla posizione aggiornati ...","Cautare locatie ?."},
			{"Projektbuchung", "Project booking","projekti varaukset","Project boekingen","pointer vers des projets","Timbro su progetti","Rezervare proiect"},
			{"Diese Funktion steht nur in Verbindung mit einer aktuelleren smart time plus Serverversion zur Verfügung!","This feature is only available in conjunction with a more recent smart time plus server version!","Tämä ominaisuus on käytettävissä vain uudemman älykkään ajan ja palvelinversion kanssa!","Deze functie is alleen beschikbaar in combinatie met een meer recente slimme tijd plus serverversie!","Cette fonctionnalité est uniquement disponible avec une version plus récente de smart time plus server!","Questa funzione è disponibile solo in combinazione con una versione più recente di smart time più server!","Aceasta caracteristica este disponibila doar impreuna cu cea mai recenta versiune de Smart Time Plus, versiunea pentru server."},
			{"Diese Funktion steht nur in Verbindung mit der Option \"Antragswesen\" zur Verfügung!","This function is only available in conjunction with the \"Request\" option!","Tämä toiminto on käytettävissä vain \"Request\" -vaihtoehdon yhteydessä!","Deze functie is alleen beschikbaar in combinatie met de optie \"Aanvraag\"!","Cette fonction est uniquement disponible avec l'option \"Demande\"!","Questa funzione è disponibile solo in combinazione con l'opzione \"Richiesta\"!","Aceasta functie este disponibila doar impreuna cu optiunea \"Request\"."},
			{"Kommen","In","Alku","Begin", "Début", "Inizio", "Inceput"},
			{"Gehen","Out","Loppu","Einde", "Fin", "Fine", "Sfarsit"},
			{"Antragsbearbeitung", "Requests management", "Requests management", "Aanvragen beheren", "Gérer des demandes", "Elaborazione richiesta", "Administreaza cerere"},
			{"Aktualisieren", "Refresh", "Päivitä", "Vernieuwen", "Renouveler","Attualizza", "Reamprospatare"},
			{"Hilfe", "Help", "Online-apu", "Help", "Aide","Aiuto", "Ajutor"},
	};
	/**
	 * Returns the text for row Idx in the column of the given language. For example,
	 * getIDText(1, 1) returns "Save" and getIDText(1, 0) returns "Speichern". getIDText(0, language)
	 * gives the name of that language, which suits a language picker.
	 */
	public String getIDText(int Idx, int language) {
		// There is no range check and no fallback to another language. Idx outside 0..86 or language
		// outside 0..6 throws ArrayIndexOutOfBoundsException, and whatever text is stored in a
		// cell is returned as is.
		return AllText[Idx][language];
	}


}
