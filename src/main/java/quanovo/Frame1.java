package quanovo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class Frame1 extends JFrame {

  private static final long serialVersionUID = 1L;
  private SVDController controller = new SVDController(); 
  private Graph ggSVD = new Graph();

  private int labelHeight = 20;
  private int buttonHeight = 30;
  private int panelHeight = 400;
  private int panelWidth = 502;

  //Menu definition
  JMenuBar menuBar = new JMenuBar();
  JMenu menuFile = new JMenu("File");
  JMenu menuView = new JMenu("View");
  JMenuItem menuItemShowMatrix = new JMenuItem("Show matrix");
  JMenuItem menuItemShowSVD = new JMenuItem("Show SVD");
  JMenuItem menuItemOpen = new JMenuItem("Open 4-octet integer binary file...");
  JMenuItem menuItemSaveCopy = new JMenuItem("Save original 4-octet integer binary file...");
  JMenuItem menuItemSaveDenoised = new JMenuItem("Save denoised fid as binary...");
  JMenuItem menuItemOpenSVD = new JMenuItem("Open SVD...");
  JMenuItem menuItemSaveSVD = new JMenuItem("Save SVD...");
  JFileChooser fileChooserfc = new JFileChooser();  

  //SVD matrix panel
  JPanel panelMatrix = new JPanel();
  //Real and imaginary panel 
  JPanel panelFid = new JPanel();
  JPanel panelHeader = new JPanel();
  JPanel panelFidData = new JPanel();
  JLabel labelFidRe =new JLabel("Real");
  JLabel labelFidIm=new JLabel("Imaginary");
  JLabel labelFid1=new JLabel("FID");
  JLabel labelFid2=new JLabel("FID");
  JTextArea textAreaFIDReal = new JTextArea();
  JTextArea textAreaFIDImag = new JTextArea();
  JScrollPane scrollPaneFid = new JScrollPane();
  JButton buttonClearFID = new JButton("Clear FID");
  JButton buttonRunSVD = new JButton("Run SVD");
  //Data headers
  JPanel panelMatrixDim = new JPanel();
  //To read binary FID
  JPanel panelRadio = new JPanel(new GridLayout(0, 1));
  ButtonGroup groupEndian = new ButtonGroup();
  final String stringBigEndian = "big endian";
  final String stringLittleEndian = "little endian (Bruker)";
  /**
   * This starts as false to match the little-endian radio button, which is selected by default.
   */
  boolean bigEndian=false;
  JRadioButton radioButtonBigEndian = new JRadioButton(stringBigEndian);
  JRadioButton radioButtonLittleEndian =new JRadioButton(stringLittleEndian);  
  JLabel labelConversion=new JLabel("File conversion: ");
  JLabel labelNbDataTD=new JLabel("Initial number of complex points: ");
  JLabel labelTD=new JLabel("TD / 2 = ");
  JLabel labelNbData=new JLabel("Effective number of complex points: ");
  JLabel labelTDeff=new JLabel("TDeff / 2 = ");
  JLabel labelNbMatrixColumn =new JLabel("Number of Hankel matrix column:");
  JTextField textFieldTD =new JTextField();
  JTextField textFieldSizeFID =new JTextField("0");
  JTextField textFieldNbMatrixColumn =new JTextField("10");

  //eigen values panel
  JPanel panelSVD = new JPanel();
  JPanel panelEigenValue = new JPanel();
  JPanel panelEigenValueHeader = new JPanel();
  JPanel panelEigenValueData = new JPanel();
  JLabel labelEigen =new JLabel("Singular values");
  //nb of SVD used for FID
  JTextField textFieldSVD =new JTextField("2");
  //singular values list
  JTextArea textAreaEigenValue = new JTextArea();
  JScrollPane scrollPaneEigenValue = new JScrollPane();
  JButton buttonHankel = new JButton("Hankel");
  /**Construct the frame*/
  public Frame1() {
    try {
      setDefaultCloseOperation(EXIT_ON_CLOSE);
      setSize(new Dimension(530, 480));
      setTitle("www.svd-denoise.example: X64 GPU 2012-SVD denoising FID");
      jbInit();
    }
    catch(Exception exception) {
      exception.printStackTrace();
    }
  }
  //Component initialization
  private void jbInit() throws Exception  {
    panelMatrix.setVisible(true);
    panelSVD.setVisible(false);

    menuFile.setEnabled(true);
    menuView.setEnabled(true);

    fileChooserfc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);

    this.setJMenuBar(menuBar);
    menuBar.add(menuFile);
    menuFile.add(menuItemOpen);
    menuFile.add(menuItemSaveCopy);
    menuFile.add(menuItemSaveDenoised);
    menuFile.addSeparator();
    menuFile.add(menuItemSaveSVD);
    menuFile.add(menuItemOpenSVD);
    //disabled until svd array available
    menuItemSaveSVD.setEnabled(false);
    menuItemOpenSVD.setEnabled(false);
    menuBar.add(menuView);
    menuView.add(menuItemShowMatrix);
    menuView.add(menuItemShowSVD);
    menuItemShowMatrix.setEnabled(false);
    menuItemShowSVD.setEnabled(true);

    this.setBackground(Color.white);
    // A null layout means every component is placed by the absolute bounds given below.
    this.getContentPane().setLayout(null);

    //Matrix panel
    panelMatrix.setLayout(null);
    panelMatrix.setBackground(Color.white);
    panelMatrix.setBounds(new Rectangle(2, 2, panelWidth, panelHeight));
    panelMatrix.setFont(new java.awt.Font("TimesRoman", java.awt.Font.PLAIN, 12));
    this.getContentPane().add(panelMatrix);
    //Real and imaginary panel 
    panelFid.setBounds(new Rectangle(2, 2, 200, panelHeight-4));
    panelMatrix.add(panelFid);
    panelFid.setBackground(Color.pink);
    panelFid.setLayout(null);
    panelFid.setFont(new java.awt.Font("TimesRoman", java.awt.Font.PLAIN, 12));
    //FID header
    panelHeader.setBounds(new Rectangle(10, 7, 180, 2*labelHeight));
    panelHeader.setLayout(null);
    panelHeader.setBackground(Color.pink);
    labelFidRe.setBounds(new Rectangle(0, 0, 90, labelHeight));
    panelHeader.add(labelFidRe);
    labelFidIm.setBounds(new Rectangle(90, 0, 90, labelHeight));
    panelHeader.add(labelFidIm);
    labelFid1.setBounds(new Rectangle(0, labelHeight, 90, labelHeight));
    panelHeader.add(labelFid1);
    labelFid2.setBounds(new Rectangle(90, labelHeight, 90, labelHeight));
    panelHeader.add(labelFid2);
    panelFid.add(panelHeader);

    //FID data
    scrollPaneFid.setBounds(new Rectangle(10, 50, 180, 240));
    scrollPaneFid.getViewport().add(panelFidData);
    panelFid.add(scrollPaneFid);
    panelFidData.setLayout(new GridLayout(1,2));
    panelFidData.add(textAreaFIDReal);
    panelFidData.add(textAreaFIDImag);
    textAreaFIDReal.setBackground(Color.orange);
    textAreaFIDImag.setBackground(Color.yellow);
    textAreaFIDReal.setMargin(new java.awt.Insets(5, 5, 5, 5));
    textAreaFIDImag.setMargin(new java.awt.Insets(5, 5, 5, 5));
    textAreaFIDReal.setEditable(true);
    textAreaFIDImag.setEditable(true);

    //button start SVD
    buttonRunSVD.setBounds(new Rectangle(40, 300, 115, buttonHeight));
    buttonRunSVD.setBackground(Color.red);
    panelFid.add(buttonRunSVD);

    //button clear fid
    buttonClearFID.setBounds(new Rectangle(40, 350, 115, buttonHeight));
    buttonClearFID.setBackground(Color.red);
    panelFid.add(buttonClearFID);

    //Matrix dimentions panel
    panelMatrixDim.setBounds(new Rectangle(204, 2, 296, panelHeight-4));
    panelMatrix.add(panelMatrixDim);
    panelMatrixDim.setBackground(Color.pink);
    panelMatrixDim.setLayout(null);
    panelMatrixDim.setFont(new java.awt.Font("TimesRoman", java.awt.Font.PLAIN, 14));

    //fileConversion
    labelConversion.setBounds(new Rectangle(10, 30, 165, labelHeight));
    labelConversion.setFont(new java.awt.Font("TimesRoman", java.awt.Font.PLAIN, 14));
    panelMatrixDim.add(labelConversion);
    panelRadio.setBounds(new Rectangle(10, 50, 165,50));
    panelMatrixDim.add(panelRadio);
    radioButtonBigEndian.setActionCommand(stringBigEndian);
    radioButtonBigEndian.setFont(new java.awt.Font("TimesRoman", java.awt.Font.PLAIN, 12));
    radioButtonBigEndian.setSelected(false);
    radioButtonBigEndian.setBackground(Color.orange);
    radioButtonLittleEndian.setActionCommand(stringLittleEndian);
    radioButtonLittleEndian.setFont(new java.awt.Font("TimesRoman", java.awt.Font.PLAIN, 12));
    radioButtonLittleEndian.setSelected(true);
    radioButtonLittleEndian.setBackground(Color.yellow);
    //Group the radio buttons.
    groupEndian.add(radioButtonBigEndian);
    groupEndian.add(radioButtonLittleEndian);
    panelRadio.add(radioButtonBigEndian);
    panelRadio.add(radioButtonLittleEndian);

    //Number of FID points
    labelNbDataTD.setBounds(new Rectangle(10, 120, 250, labelHeight));
    labelNbDataTD.setFont(new java.awt.Font("TimesRoman", java.awt.Font.PLAIN, 12));
    panelMatrixDim.add(labelNbDataTD);
    labelTD.setBounds(new Rectangle(10, 140, 165, labelHeight));
    labelTD.setFont(new java.awt.Font("TimesRoman", java.awt.Font.PLAIN, 12));
    panelMatrixDim.add(labelTD);
    textFieldTD.setBounds(new Rectangle(90, 140, 70, labelHeight));
    textFieldTD.setEnabled(false);
    panelMatrixDim.add(textFieldTD);

    //Number of FID points used in SVD
    labelNbData.setBounds(new Rectangle(10, 120+3*labelHeight, 250, labelHeight));
    labelNbData.setFont(new java.awt.Font("TimesRoman", java.awt.Font.PLAIN, 12));
    panelMatrixDim.add(labelNbData);
    labelTDeff.setBounds(new Rectangle(10, 140+3*labelHeight, 100, labelHeight));
    labelTDeff.setFont(new java.awt.Font("TimesRoman", java.awt.Font.PLAIN, 12));
    panelMatrixDim.add(labelTDeff);
    textFieldSizeFID.setBounds(new Rectangle(90, 140+3*labelHeight, 70, labelHeight));
    panelMatrixDim.add(textFieldSizeFID);

    //Size of matrix
    labelNbMatrixColumn.setBounds(new Rectangle(10, 180+3*labelHeight, 250, labelHeight));
    labelNbMatrixColumn.setFont(new java.awt.Font("TimesRoman", java.awt.Font.PLAIN, 12));
    panelMatrixDim.add(labelNbMatrixColumn);
    textFieldNbMatrixColumn.setBounds(new Rectangle(90, 200+3*labelHeight, 70, labelHeight));
    panelMatrixDim.add(textFieldNbMatrixColumn);

    //SVD panel
    panelSVD.setLayout(null);
    panelSVD.setBackground(Color.yellow);
    panelSVD.setBounds(new Rectangle(2, 2, panelWidth, panelHeight));
    panelSVD.setFont(new java.awt.Font("TimesRoman", java.awt.Font.PLAIN, 12));
    this.getContentPane().add(panelSVD);
    //eigen value panel
    panelEigenValue.setBounds(new Rectangle(2, 2, panelWidth-4, panelHeight-4));
    panelSVD.add(panelEigenValue);
    panelEigenValue.setBackground(Color.pink);
    panelEigenValue.setLayout(null);
    panelEigenValue.setFont(new java.awt.Font("TimesRoman", java.awt.Font.PLAIN, 12));
    //SVV header
    panelEigenValueHeader.setBounds(new Rectangle(10, 7, 120, labelHeight));
    panelEigenValueHeader.setLayout(null);
    panelEigenValueHeader.setBackground(Color.pink);
    labelEigen.setBounds(new Rectangle(0, 0, 120, labelHeight));
    panelEigenValueHeader.add(labelEigen);
    panelEigenValue.add(panelEigenValueHeader);
    //SVD data
    scrollPaneEigenValue.setBounds(new Rectangle(10, labelHeight+10, 260, 80));
    scrollPaneEigenValue.getViewport().add(panelEigenValueData);
    panelEigenValue.add(scrollPaneEigenValue);
    panelEigenValueData.setLayout(new GridLayout(1,1));
    panelEigenValueData.add(textAreaEigenValue);
    textAreaEigenValue.setBackground(Color.orange);
    textAreaEigenValue.setMargin(new java.awt.Insets(5, 5, 5, 5));
    textAreaEigenValue.setEditable(true);

    //Number of SVD to be used for FID
    textFieldSVD.setBounds(new Rectangle(290, labelHeight+10, 95, buttonHeight));
    textFieldSVD.setBackground(Color.white);
    panelEigenValue.add(textFieldSVD);

    //Button to checked selected SVD
    buttonHankel.setBounds(new Rectangle(290, 100-labelHeight, 95, buttonHeight));
    buttonHankel.setBackground(Color.red);
    panelEigenValue.add(buttonHankel);

    //Graphs
    ggSVD.setBounds(new Rectangle(10, 110, panelWidth-25, 275));
    ggSVD.setBackground(Color.pink);
    panelEigenValue.add(ggSVD);

    ggSVD.setVisible(false);


    buttonRunSVD.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        // Buttons and menu items are dispatched by comparing their label with == against the same
        // literal. This works because string literals are interned; the comparison fails if a
        // label is set from a non-literal string.
        if ( buttonRunSVD.getText() == "Run SVD" ) {
          controller.buttonRunSVD();
        }
      }
    });
    buttonClearFID.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        if ( buttonClearFID.getText() == "Clear FID" ) {
          controller.buttonClearFID();
        }
      }
    });

    buttonHankel.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        if ( buttonHankel.getText() == "Hankel" ) {
          controller.buttonHankel();
        }
      }
    });

    menuItemShowMatrix.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        if ( menuItemShowMatrix.getText()== "Show matrix" ) {
          controller.menuItemShowMatrix();
        }
      }
    });

    menuItemShowSVD.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        if ( menuItemShowSVD.getText() == "Show SVD" ) {
          controller.menuItemShowSVD();
        }
      }
    });

    menuItemOpen.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        if ( menuItemOpen.getText() == "Open 4-octet integer binary file..." ) {
          controller.menuItemOpen();
        }
      }
    });

    menuItemSaveCopy.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        if ( menuItemSaveCopy.getText() == "Save original 4-octet integer binary file..." ) {
          controller.menuItemSaveCopy();
        }
      }
    });

    menuItemSaveDenoised.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        if ( menuItemSaveDenoised.getText() == "Save denoised fid as binary..." ) {
          controller.menuItemSave();
        }
      }
    });

    menuItemSaveSVD.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        if ( menuItemSaveSVD.getText() == "Save SVD..." ) {
          controller.menuItemSaveSVD();
        }
      }
    });

    menuItemOpenSVD.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        if ( menuItemOpenSVD.getText() == "Open SVD..." ) {
          controller.menuItemOpenSVD();
        }
      }
    });
    radioButtonLittleEndian.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        controller.radioButtonLittleEndianChecked();
      }
    });
    radioButtonBigEndian.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        controller.radioButtonBigEndianChecked();
      }
    });
  }//end jbinit

  private class SVDController {

    public SVDMVCModelGPU model;

    public SVDController() {

      model = new SVDMVCModelGPU();
    }

    /**
     * Switches to the matrix view and enables the file actions that belong to it. The SVD save and
     * open items are disabled in this view.
     */
    private void menuItemShowMatrix() {

      panelMatrix.setVisible(true);
      panelSVD.setVisible(false);
      menuItemShowMatrix.setEnabled(false);
      menuItemShowSVD.setEnabled(true);
      menuItemOpen.setEnabled(true);
      menuItemSaveCopy.setEnabled(true);
      menuItemSaveDenoised.setEnabled(true);
      menuItemSaveSVD.setEnabled(false);
      menuItemOpenSVD.setEnabled(false);
    }

    /**
     * Switches to the SVD view. FID file actions are disabled, and only SVD save and open are
     * offered.
     */
    private void menuItemShowSVD() {

      panelMatrix.setVisible(false);
      panelSVD.setVisible(true);
      menuItemShowMatrix.setEnabled(true);
      menuItemShowSVD.setEnabled(false);
      menuItemOpen.setEnabled(false);
      menuItemSaveCopy.setEnabled(false);
      menuItemSaveDenoised.setEnabled(false);
      menuItemSaveSVD.setEnabled(true);
      menuItemOpenSVD.setEnabled(true);
    }

    private void menuItemOpen() {

      int returnVal = fileChooserfc.showOpenDialog(Frame1.this);
      if (returnVal == JFileChooser.APPROVE_OPTION) {
        try {
          // open the selected file
          File file = fileChooserfc.getSelectedFile();
          if (file != null)
          try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            // write the binary file to the text area
            String ssr = "";
            String ssi = "";
            int i = 0;
            if(bigEndian){
              // Reads until available() reports nothing left, so the whole file is consumed.
              // Values alternate real, imaginary, real, and so on, and even indices go to the real
              // column.
              while (in.available() > 0) {
                int value = in.readInt();
                if(i%2 == 0) {
                  ssr += value + "\n";
                }
                else{
                  ssi += value + "\n";
                }
                i++;
              }
            }
            else {
              //4-octet integer conversion
              while (in.available() > 0) {
                int value;
                synchronized(this) {
                  int byte1 = in.read();
                  int byte2 = in.read();
                  int byte3 = in.read();
                  int byte4 = in.read();
                  // Only the fourth byte is checked for -1, because a short read at end of file
                  // always leaves the last read byte at -1. A file whose length is not a multiple
                  // of 4 therefore ends with an EOFException, which the IOException handler below
                  // prints.
                  if (byte4 == -1) {
                    throw new EOFException();
                  }
                  // Assembles a little-endian 4-byte value: byte4 is the most significant and
                  // keeps its sign, and the other bytes are shifted up 24 then logically down so
                  // each lands unsigned in its slot. Bytes 01 00 00 80 in file order give
                  // 0x80000001.
                  value = ((byte4<<24)+(byte3<<24>>>8)+(byte2<<24>>>16)
                      +(byte1<<24>>>24));
                }
                if(i%2 == 0) {
                  ssr += value + "\n";
                }
                else{
                  ssi += value + "\n";
                }
                i++;
              }
            }
            textAreaFIDReal.setText(ssr);
            textAreaFIDImag.setText(ssi);
            //set TD and TDeff
            int lineCount = textAreaFIDReal.getLineCount()-1;
            textFieldTD.setText(String.valueOf(lineCount));
            textFieldSizeFID.setText(String.valueOf(lineCount));
            //Set data model
            model.setTD(lineCount);
            // TDeff is read back from the field just set, so after an open it always equals TD.
            int sizeTDeff = Integer.parseInt(textFieldSizeFID.getText());
            model.setTDeff(sizeTDeff);
          }
        }
        catch ( IOException e ) { System.err.println( e ); }
      }
    }

    private void menuItemSaveCopy() {

      int returnVal = fileChooserfc.showSaveDialog(Frame1.this);
      if (returnVal == JFileChooser.APPROVE_OPTION) {
        try {
          // open the selected file
          File file = fileChooserfc.getSelectedFile();
          if (file != null)
          try (DataOutputStream out = new DataOutputStream (new FileOutputStream (file)))
          {
            // write the text areas to the binary file
            //number of complex data
            int nbComplex = textAreaFIDReal.getLineCount()-1; 
            int[] fr = new int[nbComplex];
            int[] fi = new int[nbComplex];

            String s = textAreaFIDReal.getText(); 
            int spaceAt = 0;//Pointe sur la position de l'espace
            int startingForm = 0;//Pour indiquer la position à partir de laquelle commencer à chercher l'espace suivant
            String []amplReal = new String[nbComplex];
            // Lines are split on "\n". A final line with no newline is not read, and its slot
            // keeps 0.
            for( int i = 0; i < nbComplex; i++ )
            {
              spaceAt = s.indexOf( "\n", startingForm );//Cherche l'espace à partir de la position startingForm
              if( spaceAt == -1 )
              {//S'il n'y a plus d'espace, c'est la fin du traitement
                break;
              }//Sinon
              //Découpe la chaine depuis la position souhaité jusqu'à l'espace trouvé et met le résultat dans l'array à la position i
              amplReal[i] = s.substring( startingForm, spaceAt );
              //Le prochain espace se trouvera au-delà de la position de l'espace précédemment trouvé, donc nous indiquons qu'il faut commencer à chercher après la position de l'espace précédemment trouvé
              startingForm = spaceAt + 1;
              fr[i]=(int)Math.round(Double.valueOf(amplReal[i]));
            }
            s = textAreaFIDImag.getText();
            spaceAt = 0;//Pointe sur la position de l'espace
            startingForm = 0;//Pour indiquer la position à partir de laquelle commencer à chercher l'espace suivant
            String []amplImag = new String[nbComplex];
            for( int i = 0; i < nbComplex; i++ )
            {
              spaceAt = s.indexOf( "\n", startingForm );//Cherche l'espace à partir de la position startingForm
              if( spaceAt == -1 )
              {//S'il n'y a plus d'espace, c'est la fin du traitement
                break;
              }//Sinon
              //Découpe la chaine depuis la position souhaité jusqu'à l'espace trouvé et met le résultat dans l'array à la position i
              amplImag[i] = s.substring( startingForm, spaceAt );
              //Le prochain espace se trouvera au-delà de la position de l'espace précédemment trouvé, donc nous indiquons qu'il faut commencer à chercher après la position de l'espace précédemment trouvé
              startingForm = spaceAt + 1;
              fi[i]=(int)Math.round(Double.valueOf(amplImag[i]));
            }

            // Each complex point is written as a real value followed by an imaginary value,
            // matching the interleaving expected by menuItemOpen.
            if(bigEndian){
              for (int i = 0; i < nbComplex; i++) {
                out.writeInt(fr[i]);
                out.writeInt(fi[i]);
              }
            }
            else{
              for (int i = 0; i < nbComplex; i++) {
                // Little-endian output writes the least significant byte first; this is the
                // inverse of the reader in menuItemOpen. For example, 0x80000001 is written as 01
                // 00 00 80.
                out.write(fr[i] & 0xFF);
                out.write(fr[i] >>> 8 & 0xFF);
                out.write(fr[i] >>> 16 & 0xFF);
                out.write(fr[i] >>> 24 & 0xFF);
                out.write(fi[i] & 0xFF);
                out.write(fi[i] >>> 8 & 0xFF);
                out.write(fi[i] >>> 16 & 0xFF);
                out.write(fi[i] >>> 24 & 0xFF);
              }
            }
          }
        }
        catch ( IOException e ) { System.err.println( e ); }
      }
    }

    private void menuItemSave() {
      int returnVal = fileChooserfc.showSaveDialog(Frame1.this);
      if (returnVal == JFileChooser.APPROVE_OPTION) {
        try {
          // open the selected file
          File file = fileChooserfc.getSelectedFile();
          if (file != null)
          try (DataOutputStream out = new DataOutputStream (new FileOutputStream (file)))
          {
            // write the model FID to the binary file
            //number of complex data
            int nbTDhalf =Integer.parseInt(textFieldTD.getText());
            int nbTDeffhalf =Integer.parseInt(textFieldSizeFID.getText());
            int intf;
            double[] fr=model.getfidRe();
            double[] fi=model.getfidIm();
            if(bigEndian){
              for (int i = 0; i < nbTDeffhalf; i++) {
                //Real
                intf=(int)Math.round(fr[i]);
                out.writeInt(intf);
                //Imaginary
                intf=(int)Math.round(fi[i]);
                out.writeInt(intf);
              }
              // Points from TDeff up to TD are padded with zeros, so the file always holds TD
              // complex points. The length is 8 bytes times TD.
              for (int i = nbTDeffhalf; i < nbTDhalf; i++) {
                //Real
                out.writeInt(0);
                //Imaginary
                out.writeInt(0);
              }

            }
            else{
              for (int i = 0; i < nbTDeffhalf; i++) {
                intf=(int)Math.round(fr[i]);
                out.write(intf & 0xFF);
                out.write(intf >>> 8 & 0xFF);
                out.write(intf >>> 16 & 0xFF);
                out.write(intf >>> 24 & 0xFF);
                intf=(int)Math.round(fi[i]);
                out.write(intf & 0xFF);
                out.write(intf >>> 8 & 0xFF);
                out.write(intf >>> 16 & 0xFF);
                out.write(intf >>> 24 & 0xFF);
              }
              // The zero padding is endian-neutral, so writeInt is used here even on the
              // little-endian path.
              for (int i = nbTDeffhalf; i < nbTDhalf; i++) {
                //Real
                out.writeInt(0);
                //Imaginary
                out.writeInt(0);
              }
            }
          }
        }
        catch ( IOException e ) { System.err.println( e ); }
      }
    }

    private void menuItemSaveSVD() {
      int returnVal = fileChooserfc.showSaveDialog(Frame1.this);
      if (returnVal == JFileChooser.APPROVE_OPTION) {
        try {
          File file = fileChooserfc.getSelectedFile();
          if (file != null){
            DataOutputStream out = new DataOutputStream (new FileOutputStream (file));
            //Serialize SVD data and other fields
            try {
              ObjectOutputStream oos = new ObjectOutputStream ( out );
              oos.writeObject(model);
              oos.close();
            }//end try
            catch (Exception ex){ System.err.println(ex); }
          }//End if
        }//end try
        catch ( IOException e ) { System.err.println( e ); }
      }//end if
    }

    private void menuItemOpenSVD() {
      int returnVal = fileChooserfc.showOpenDialog(Frame1.this);
      if (returnVal == JFileChooser.APPROVE_OPTION) {
        try {
          // open the selected file
          File file = fileChooserfc.getSelectedFile();
          if (file != null){
            try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
              ObjectInputStream ois = modelInputStream ( in );
              // If the read fails, the error is printed and the previous model is kept, and the
              // display below is refreshed from it.
              model = (SVDMVCModelGPU) ois.readObject();
              ois.close();
            }//end try
            catch (Exception ex){ System.err.println(ex); }
          }
        }
        catch(Exception e) { System.err.println(e); }
      }
      //Fill Matrix object
      double[] singularValues=model.getSVD();
      String s2 = "";
      for (int j = 0; j < model.getmvalue() ; j++){
        s2 += singularValues[j] + "\n";
      }
      textAreaEigenValue.setText("");
      textAreaEigenValue.setText(s2);
      //update graphs
      ggSVD.Graph( "SVD", "n", "svd" );
      ggSVD.setSymbol( true );
      ggSVD.setLine( true );
      ggSVD.setColor( 0 );
      for ( int i = 0; i < model.getmvalue(); i++ ) {
        ggSVD.add(i,singularValues[i] );
      }
      ggSVD.showGraph();
      //Fill FID panel
      String sfidre="";
      String sfidim="";
      double[] fr=model.getfidRe();
      double[] fi=model.getfidIm();
      int max=model.getmaxNbComplex();
      for (int i = 0; i < max; i++) {
        sfidre+=fr[i]+"\n";
        sfidim+=fi[i]+"\n";
      }
      textAreaFIDReal.setText(sfidre);
      textAreaFIDImag.setText(sfidim);
      //Fill data header panel
      textFieldTD.setText(String.valueOf(model.getTD()));
      textFieldSizeFID.setText(String.valueOf(model.getTDeff()));
      textFieldNbMatrixColumn.setText(String.valueOf(model.getmvalue()));
    }

    /**
     * Deserialization stream that accepts only primitives, arrays of them, and classes in the
     * quanovo package (or its subpackages), java.lang or java.util. Anything else aborts the read
     * with InvalidClassException.
     */
    private ObjectInputStream modelInputStream(InputStream in) throws IOException {
      return new ObjectInputStream(in) {
        protected Class<?> resolveClass(ObjectStreamClass desc)
            throws IOException, ClassNotFoundException {
          Class<?> type = super.resolveClass(desc);
          Class<?> element = type;
          // Arrays are unwrapped to their element type so that an array is judged by what it
          // holds. For example, double[][] is checked as double.
          while (element.isArray()) {
            element = element.getComponentType();
          }
          String name = element.getName();
          int dot = name.lastIndexOf('.');
          // Classes in the default package have no dot and get an empty package name, which
          // matches none of the allowed packages.
          String pkg = dot < 0 ? "" : name.substring(0, dot);
          if (element.isPrimitive() || pkg.equals("quanovo") || pkg.startsWith("quanovo.")
              || pkg.equals("java.lang") || pkg.equals("java.util")) {
            return type;
          }
          throw new InvalidClassException(desc.getName(), "class not allowed in SVD file");
        }
      };
    }

    private void buttonClearFID() {

      textAreaFIDReal.setText("");
      textAreaFIDImag.setText("");
    }

    private void buttonRunSVD() {

      //get fid points and data header data
      provideFid();
      // provideFid has already parsed the same field; setting TDeff here copies it into the model
      // before the SVD runs.
      int sizeTDeff = Integer.parseInt(textFieldSizeFID.getText());
      model.setTDeff(sizeTDeff);
      //for GPUs
      try{
        model.essaiZsvd();
      }
      catch(Exception ex) {
        buttonRunSVD.setBackground(Color.green);
        return;
      }

      //Fill Matrix object
      double[] singularValues=model.getSVD();
      String s2 = "";
      // Only the first getmvalue() singular values are listed, one per line.
      for (int j = 0; j < model.getmvalue() ; j++){
        s2 += singularValues[j] + "\n";
      }
      textAreaEigenValue.setText(s2);
      //update SVD graphs
      ggSVD.Graph( "SVD", "n", "svd" );
      ggSVD.setSymbol( true );
      ggSVD.setLine( true );
      ggSVD.setColor( 0 );
      for ( int i = 0; i < model.getmvalue(); i++ ) {
        ggSVD.add(i,singularValues[i] );
      }
      ggSVD.showGraph();
      //Show SVDpanel
      panelMatrix.setVisible(false);
      panelSVD.setVisible(true);
      menuItemShowMatrix.setEnabled(true);
      menuItemShowSVD.setEnabled(false);
      menuItemOpen.setEnabled(false);
      menuItemSaveCopy.setEnabled(false);
      menuItemSaveDenoised.setEnabled(false);
      menuItemSaveSVD.setEnabled(true);
      menuItemOpenSVD.setEnabled(true);
    }

    private void provideFid(){

      //Get size of the effective FID
      int lineCount = Integer.parseInt(textFieldSizeFID.getText());
      model.setmaxNbComplex(lineCount);
      //Get matrix size chosen by the user
      int numberColumnMatrix=Integer.parseInt(textFieldNbMatrixColumn.getText());
      //number of rows
      model.setnvalue(numberColumnMatrix);
      //number of columns
      model.setmvalue(numberColumnMatrix);
      //getReal FID
      //parse real points from strings to numeric array
      String sr = textAreaFIDReal.getText();	    	
      String s1r = "";
      int spaceAtr = 0;
      int startingFormr = 0;
      int ipr = 0;
      double[] tmpr = new double[model.getmaxNbComplex() ];
      for(int i = 0; i < lineCount; i++){
        spaceAtr = sr.indexOf( "\n", startingFormr );//Cherche l'espace à partir de la position startingForm
        if( spaceAtr == -1 ) {//S'il n'y a plus d'espace, c'est la fin du traitement
          break;
        }//Sinon
        //Découpe la chaine depuis la position souhaité jusqu'à l'espace trouvé et met le résultat dans l'array à la position i
        s1r = sr.substring( startingFormr, spaceAtr );
        tmpr[ipr] = Double.valueOf(s1r);
        //Le prochain espace se trouvera au-delà de la position de l'espace précédemment trouvé, donc nous indiquons qu'il faut commencer à chercher après la position de l'espace précédemment trouvé
        startingFormr = spaceAtr + 1;
        ipr++;
      }
      model.setfidRe(tmpr);
      //getImag FID
      String si = textAreaFIDImag.getText();	    	
      String s1i = "";
      int spaceAti = 0;
      int startingFormi = 0;
      int ipi = 0;
      double[]  tmpi = new double[model.getmaxNbComplex()];
      for(int i=0;i < lineCount;i++){
        spaceAti = si.indexOf( "\n", startingFormi );//Cherche l'espace à partir de la position startingForm
        if( spaceAti == -1 ){//S'il n'y a plus d'espace, c'est la fin du traitement
          break;
        }//Sinon
        //Découpe la chaine depuis la position souhaité jusqu'à l'espace trouvé et met le résultat dans l'array à la position i
        s1i = si.substring( startingFormi, spaceAti );
        tmpi[ipi] = Double.valueOf(s1i);
        //Le prochain espace se trouvera au-delà de la position de l'espace précédemment trouvé, donc nous indiquons qu'il faut commencer à chercher après la position de l'espace précédemment trouvé
        startingFormi = spaceAti + 1;
        ipi++;
      }
      model.setfidIm(tmpi);
    }

    private void radioButtonBigEndianChecked(){
      bigEndian = true;
    }
    private void radioButtonLittleEndianChecked(){
      bigEndian = false;
    }
    private void buttonHankel(){

      int nbSVD = Integer.parseInt(textFieldSVD.getText());
      // The array has mvalue entries, but only the first nbSVD are parsed from the text area; the
      // rest stay 0. A nbSVD larger than mvalue overruns the array unless the text runs out of
      // lines first.
      double usedSVD[] = new double[model.getmvalue() ];
      //getEigenValues
      //get svd
      String s = textAreaEigenValue.getText();	    	
      String s1 = "";
      int spaceAt = 0;
      int startingForm = 0;
      for(int i = 0; i < nbSVD; i++){
        spaceAt = s.indexOf( "\n", startingForm );//Cherche l'espace à partir de la position startingForm
        if( spaceAt == -1 ){//S'il n'y a plus d'espace, c'est la fin du traitement
          break;
        }//Sinon
        //Découpe la chaine depuis la position souhaité jusqu'à l'espace trouvé et met le résultat dans l'array à la position i
        s1 = s.substring( startingForm, spaceAt );
        usedSVD[i] = Double.valueOf(s1);
        //Le prochain espace se trouvera au-delà de la position de l'espace précédemment trouvé, donc nous indiquons qu'il faut commencer à chercher après la position de l'espace précédemment trouvé
        startingForm = spaceAt + 1;
      }
      model.setSVD(usedSVD);
      //Fill Matrix object
      String s2 = "";
      for (int j = 0; j < model.getmvalue() ; j++){
        s2 += usedSVD[j] + "\n";
      }
      textAreaEigenValue.setText(s2);
      //Compute Hankel matrix and fill view panel
      //Try hankel

      try{
        model.createFID();
        //Fill Fid panel
        String sfidre="";
        String sfidim="";
        double[] fr=model.getfidRe();
        double[] fi=model.getfidIm();
        int max=model.getmaxNbComplex();
        for (int i = 0; i < max; i++) {
          sfidre+=fr[i]+"\n";
          sfidim+=fi[i]+"\n";
        }
        textAreaFIDReal.setText(sfidre);
        textAreaFIDImag.setText(sfidim);
        //Show matrix panel
        panelSVD.setVisible(false);
        panelMatrix.setVisible(true);
        menuItemShowMatrix.setEnabled(false);
        menuItemShowSVD.setEnabled(true);
        menuItemOpen.setEnabled(true);
        menuItemSaveCopy.setEnabled(true);
        menuItemSaveDenoised.setEnabled(true);
        menuItemSaveSVD.setEnabled(false);
        menuItemOpenSVD.setEnabled(false);
      }
      catch(Exception ex) {
        textAreaEigenValue.setBackground(Color.green);
      }
    }
  }
}
