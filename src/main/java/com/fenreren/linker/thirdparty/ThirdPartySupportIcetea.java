/*
 * Extends the linker with symbols named under a "__icetea__" prefix: class identifiers, native API
 * identifiers, virtual method dispatchers, singleton getters, array storage and section base/limit
 * markers. initialize loads link descriptors and picks a link strategy, addNeededSymbols requests
 * the symbols the descriptors call for, and resolveSymbol creates each one on demand. As classes
 * and methods are resolved, they are recorded in prototype groups, in a class graph whose edges
 * join classes that share a method, and in a list of singletons waiting for a class.
 * finalizeSymbolsAndSection colors the graph to assign class ids, then gives each method and
 * singleton symbol its invoke expression through the strategy. endPartialLink copies architecture
 * data from the owner of the invoke symbol.
 */
package com.fenreren.linker.thirdparty;

import com.tools.util.CharArrays;
import com.tools.util.ColoringGraph;
import com.tools.util.FileUtil;
import com.tools.util.IdentityMap;
import com.tools.util.NameIntMap;
import com.tools.util.ObjectList;
import com.tools.util.QualifiedNames;
import com.tools.util.graph.GraphNode;
import com.fenreren.debug.Assert;
import com.fenreren.linker.GenericLinker;
import com.fenreren.linker.LinkOptions;
import com.fenreren.linker.messages.Messages;
import com.fenreren.linker.loaders.ArchitectureDomain;
import com.fenreren.linker.loaders.arch.ArchitectureOwner;
import com.fenreren.linker.lscf.model.BinaryExpression;
import com.fenreren.linker.lscf.model.Constant;
import com.fenreren.linker.lscf.model.DataValue;
import com.fenreren.linker.lscf.model.Expression;
import com.fenreren.linker.lscf.model.ExtraSection;
import com.fenreren.linker.lscf.model.LayoutInfo;
import com.fenreren.linker.lscf.model.LibraryRoot;
import com.fenreren.linker.lscf.model.SectionDefinition;
import com.fenreren.linker.lscf.model.SymbolDefinition;
import com.fenreren.linker.lscf.model.SymbolReference;
import com.fenreren.linker.lscf.model.SymbolRequest;
import com.fenreren.linker.model.Section;
import com.fenreren.linker.model.Symbol;
import com.fenreren.linker.model.SymbolDomain;
import com.fenreren.linker.model.SymbolOwner;
import com.fenreren.linker.thirdparty.icetea.ClassInfos;
import com.fenreren.linker.thirdparty.icetea.ClassInfosList;
import com.fenreren.linker.thirdparty.icetea.DefaultLinkStrategy;
import com.fenreren.linker.thirdparty.icetea.ImplementationSet;
import com.fenreren.linker.thirdparty.icetea.InvokeRequest;
import com.fenreren.linker.thirdparty.icetea.LinkStrategy;
import com.fenreren.linker.thirdparty.icetea.MethodImplementation;
import com.fenreren.linker.thirdparty.icetea.MethodImplementationList;
import com.fenreren.linker.thirdparty.icetea.MethodInfos;
import com.fenreren.linker.thirdparty.icetea.PendingSingleton;
import com.fenreren.linker.thirdparty.icetea.PrototypeGroup;
import com.fenreren.linker.thirdparty.icetea.SignedLinkStrategy;
import com.fenreren.linker.thirdparty.icetea.messages.IceteaMessages;
import com.fenreren.linker.thirdparty.icetea.model.DescriptorLoader;
import com.fenreren.linker.thirdparty.icetea.model.descriptors.LinkData;
import com.fenreren.linker.thirdparty.icetea.model.descriptors.NativeApiDescriptor;
import com.fenreren.linker.thirdparty.icetea.model.descriptors.NativeDescriptor;
import com.fenreren.linker.thirdparty.icetea.model.descriptors.PrototypeDescriptor;
import com.fenreren.linker.thirdparty.icetea.model.descriptors.PrototypeMethod;
import com.fenreren.linker.thirdparty.icetea.model.descriptors.RuntimeClassDescriptor;
import com.fenreren.linker.thirdparty.icetea.model.descriptors.TranslatedPrototype;
import com.fenreren.linker.values.SectionAddress;
import com.fenreren.util.source.SourceInfo;
import toolchain.linker.report.LinkerException;
import core.link.api.PartialLink;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Icetea module.
 */
public class ThirdPartySupportIcetea
      extends ThirdPartySupport
{
   /**
    * Must run before any other method here, because it sets the prefixes, descriptor data,
    * strategy and bookkeeping that all later calls read.
    */
   @Override
   public void initialize(GenericLinker glink)
   {
      // The superclass is initialized first; getExtensionProperties and the linker and reporter
      // fields are read below.
      super.initialize(glink);

      // A missing option counts as an empty prefix, so with no option the prefix is just
      // "__icetea__"; with option "k" it is "k__icetea__".
      String symbolPrefixName = glink.getOptions().symbolPrefix;
      if (symbolPrefixName == null) {
         symbolPrefixName = "";
      }

      // Every symbol this class handles starts with this array; resolveSymbol rejects any other
      // name at once.
      this.symbolPrefix = new StringBuffer(symbolPrefixName).append(new char[] {'_', '_', 'i', 'c', 'e', 't', 'e', 'a', '_', '_'}).toString().toCharArray();

      this.virtualPrefix = new char[] {'v', 'i', 'r', 't', 'u', 'a', 'l', '_', '_'};
      this.idPrefix = new char[] {'i', 'd', '_', '_'};
      this.nidPrefix = new char[] {'n', 'i', 'd', '_', '_'};
      this.arrayPrefix = new char[] {'a', 'r', 'r', 'a', 'y', '_', '_'};
      this.arrayLengthSuffix = new char[] {'a', 'r', 'r', 'a', 'y', 'l', 'e', 'n', 'g', 't', 'h', '_', '_'};
      this.getSingletonPrefix = new char[] {'g', 'e', 't', 'S', 'i', 'n', 'g', 'l', 'e', 't', 'o', 'n', '_', '_'};
      this.getSingletonSuffix = new char[] {'g', 'e', 't', 'S', 'i', 'n', 'g', 'l', 'e', 't', 'o', 'n'};
      // Three underscores separate a class part from a method or class name; a single underscore
      // separates qualified name parts, as written by appendFullName.
      this.nameSeparator = new char[] {'_', '_', '_'};

      // The three invoke names are interned, so prepareInvoke and createInvokeCall can tell them
      // apart with ==.
      this.invokeVirtualName = glink.intern(new StringBuilder().append(symbolPrefix).append(new char[] {'i', 'n', 'v', 'o', 'k', 'e', 'v', 'i', 'r', 't', 'u', 'a', 'l'}).toString().toCharArray());
      this.invokeSpecialName = glink.intern(new StringBuilder().append(symbolPrefix).append(new char[] {'i', 'n', 'v', 'o', 'k', 'e', 's', 'p', 'e', 'c', 'i', 'a', 'l'}).toString().toCharArray());
      this.invokeNoneName = glink.intern(new StringBuilder().append(symbolPrefix).append(new char[] {'i', 'n', 'v', 'o', 'k', 'e', 'n', 'o', 'n', 'e'}).toString().toCharArray());

      LinkOptions config = glink.getOptions();
      DescriptorLoader loader = new DescriptorLoader(glink);
      // A full link takes its descriptor files from the extension property; a partial link derives
      // one descriptor file from each input file.
      if (glink.isFullLink()) {

         String filenames = getExtensionProperties().getProperty(FILES_PROPERTY_KEY);
         if (filenames != null) {
            // The property holds several paths joined with the platform path separator; blank
            // entries are skipped.
            String[] files = filenames.split(File.pathSeparator);
            for (int i = -1, l = files.length; ++i < l; ) {
               String filename = files[i].trim();
               if (filename.length() > 0) {
                  byte[] datas = FileUtil.readFile(filename);
                  // An unreadable listed file is reported as an error, which then stops initialize
                  // at the hasErrors check.
                  if (datas == null) {
                     glink.reporter.report(new Messages().cannotReadFile(filename));
                  } else {
                     loader.load(filename, datas);
                  }
               }
            }
         }
      } else {
         // Look for a file with the same base name and the link extension for each input
         for (int i = -1, l = config.inputFilesTop + 1; ++i < l; ) {
            // inputFilesTop is the index of the last input, hence the + 1; for input "lib/Main.o"
            // the file tried is "lib/Main.ilink", and a missing one is skipped without a report.
            String classname = config.inputFiles[i];
            int dotIndex = classname.lastIndexOf('.');
            if (dotIndex == -1) {
               continue; // No extension.
            }
            String filename = classname.substring(0, dotIndex) + EXTENSION_SUFFIX;
            byte[] datas = FileUtil.readFile(filename);
            if (datas == null) {
               continue; // File not found.
            }
            loader.load(filename, datas);
         }
      }

      // On load errors the method returns before linkStrategy, linkData and the tables are set, so
      // those fields stay null.
      if (glink.reporter.hasErrors()) {
         return;
      }

      if (glink.isFullLink()) {
         // The signed strategy is only tried in a full link and kept only when prepare returns
         // true without errors; otherwise the default strategy is used.
         SignedLinkStrategy signedStrategy = new SignedLinkStrategy(this);
         boolean signed = signedStrategy.prepare();
         if (glink.reporter.hasErrors()) {
            return;
         }
         if (signed) {
            this.linkStrategy = signedStrategy;
         }
      }
      if (this.linkStrategy == null) {
         this.linkStrategy = new DefaultLinkStrategy(this);
      }

      this.linkData = loader.getLinkData();

      this.linkedSymbols = new ClassInfosList();
      this.pendingSymbols = new ArrayList<PendingSingleton>();
      this.nameIndex = new NameIntMap();
      // groupTable starts with ten slots and grows in getPrototypeGroup; groupCount is the index
      // of the last used slot, so -1 means no group yet.
      this.groupTable = new PrototypeGroup[10];
      this.groupCount = -1;

      // The class graph gains a node per class and an edge whenever two classes implement the same
      // method, so coloring gives such classes different ids.
      this.classGraph = new ColoringGraph();
      this.graphNodes = new IdentityMap();
   }

   /**
    * Returns null for names this class does not own, and also for owned names it cannot parse,
    * after reporting them.
    */
   @Override
   public Symbol resolveSymbol(char[] symbolName)
   {
      if (!CharArrays.startsWith(symbolName, this.symbolPrefix)) {
         return null;
      }
      int prefixLength = this.symbolPrefix.length;

      Symbol symbol;
      // Each test checks that the sub-prefix starts exactly right after symbolPrefix; for "nid__"
      // the "id__" test fails because its first match starts one character later.
      if (CharArrays.indexOf(symbolName, this.virtualPrefix, prefixLength) == prefixLength) {
         symbol = resolveVirtualSymbol(symbolName);
      } else if (CharArrays.indexOf(symbolName, this.idPrefix, prefixLength) == prefixLength) {
         symbol = resolveIdSymbol(symbolName);
      } else if (CharArrays.indexOf(symbolName, this.nidPrefix, prefixLength) == prefixLength) {
         symbol = resolveNidSymbol(symbolName);
      } else if (CharArrays.indexOf(symbolName, this.arrayPrefix, prefixLength) == prefixLength) {
         symbol = resolveArraySymbol(symbolName);
      } else if (CharArrays.indexOf(symbolName, this.getSingletonPrefix, prefixLength) == prefixLength) {
         symbol = resolveSingletonSymbol(symbolName);
      } else if (CharArrays.endsWith(symbolName, baseSuffix)) {
         symbol = newSectionSymbol(symbolName, extractBaseName(symbolName, baseSuffix), 1);
      } else if (CharArrays.endsWith(symbolName, limitSuffix)) {
         symbol = newSectionSymbol(symbolName, extractBaseName(symbolName, limitSuffix), 2);
      } else {
         symbol = null;
      }
      return symbol;
   }

   /**
    * Drops the prefix and the given suffix and decodes what is left with the linker's name codec,
    * giving the section name.
    */
   private char[] extractBaseName(char[] symbolName, char[] suffix)
   {
      char[] source = CharArrays.subArray(symbolName, this.symbolPrefix.length, symbolName.length - suffix.length);
      return this.linker.nameCodec.decode(source);
   }

   /**
    * Handles names of the form prefix + "array__" + count + "_" + rest, and builds a fresh
    * uninitialised section sized from that count.
    */
   private Symbol resolveArraySymbol(char[] symbolName)
   {
      int sizeStartIndex = this.symbolPrefix.length + this.arrayPrefix.length;
      // The count ends at the first underscore after it; without one, or with a non-numeric count,
      // the name is reported and null returned.
      int sizeEndIndex = CharArrays.indexOfChar(symbolName, sizeStartIndex, '_');
      if (sizeEndIndex == -1) {
         this.linker.reporter.report(new IceteaMessages().invalidArraySymbol(symbolName));
         return null;
      }
      int lengthSize;
      try {
         lengthSize = Integer.parseInt(new String(symbolName, sizeStartIndex, sizeEndIndex - sizeStartIndex));
      } catch (NumberFormatException e) {
         this.linker.reporter.report(new IceteaMessages().invalidArraySymbol(symbolName));
         return null;
      }

      int sourceStartIndex = sizeEndIndex + 1;
      // For prefix P and name P + "array__4_foo" the count is 4 and this constant name is P +
      // "arraylength__foo".
      char[] constName = this.linker.intern(new StringBuilder().append(this.symbolPrefix).append(this.arrayLengthSuffix).append(symbolName, sourceStartIndex, symbolName.length - sourceStartIndex).toString().toCharArray());

      LayoutInfo layoutInfo = this.linker.library.layoutInfo;
      SourceInfo location = new SourceInfo(layoutInfo.source, layoutInfo.path, -1, -1); // Use of invalid source while this is supposedly added code.

      Expression loadValue = new SymbolReference(location, constName);
      // Size expression: the array-length symbol times the count, plus 4; in the example above,
      // arraylength__foo * 4 + 4.
      loadValue = new BinaryExpression(
            location,
            BinaryExpression.MULTIPLY,
            loadValue,
            new Constant(location, this.linker.newValue(lengthSize)));
      loadValue = new BinaryExpression(
            location,
            BinaryExpression.ADD,
            loadValue,
            new Constant(location, this.linker.newValue(4)));

      // The section is named ".noinit." followed by the full symbol name, so each array symbol
      // gets its own section.
      char[] name = new StringBuilder().append(NO_INIT_SUFFIX).append('.').append(symbolName).toString().toCharArray();
      // The constant 8 is passed with the size expression; the section is added to the library
      // right away so its references are collected.
      SectionDefinition section = new SectionDefinition(this.linker.library, layoutInfo, name, null, null, loadValue, new Constant(location, this.linker.newValue(8)), false);
      this.addNewSection(section);

      // The symbol's value is the address of the new section.
      DataValue value = new DataValue(layoutInfo, null, null, 1, name);
      value.dataRef = new SectionAddress(section);

      return newSymbol(symbolName, value);
   }

   /**
    * Splits the text after "id__" into qualified name parts, then links the matching runtime
    * class; an unknown class is reported and null returned.
    */
   private Symbol resolveIdSymbol(char[] symbolName)
   {
      char[][] name = splitName(symbolName, this.symbolPrefix.length + this.idPrefix.length, symbolName.length);
      RuntimeClassDescriptor runtimeClass = findRuntimeClass(name);
      if (runtimeClass == null) {
         this.linker.reporter.report(new IceteaMessages().unknownClass(symbolName, name));
         return null;
      }
      return linkRuntimeClass(symbolName, runtimeClass).symbol;
   }

   /**
    * Creates the singleton symbol at once but leaves its value open until a class implementing the
    * native is known.
    */
   private Symbol resolveSingletonSymbol(char[] symbolName)
   {
      char[][] name = splitName(symbolName, this.symbolPrefix.length + this.getSingletonPrefix.length, symbolName.length);
      NativeDescriptor nativeName = findNative(name);
      if (nativeName == null) {
         this.linker.reporter.report(new IceteaMessages().unknownNative(symbolName, name));
         return null;
      }

      SymbolDefinition symbol = newObjectSymbol(symbolName);
      PendingSingleton pendingSymbol = new PendingSingleton(symbol, nativeName);
      this.pendingSymbols.add(pendingSymbol);

      // With exactly one linked class implementing the native, the symbol is bound now; with none
      // it waits for linkRuntimeClass; with more than one it is reported and left unbound.
      ClassInfos[] implementations = findImplementations(name);
      int implNumber = implementations.length;
      if (implNumber > 1) {
         this.linker.reporter.report(new IceteaMessages().multipleImplementations(pendingSymbol.nativeDescriptor, implementations));
      } else if (implNumber == 1) {
         bindPendingSymbol(pendingSymbol, implementations[0]);
      }

      return symbol;
   }

   /**
    * Registers a class: creates its id symbol with placeholder value -1, binds each of its
    * prototypes to methods already resolved, and binds any waiting singleton for a native it
    * implements.
    */
   private ClassInfos linkRuntimeClass(char[] symbolName, RuntimeClassDescriptor runtimeClass)
   {
      SymbolDefinition symbol = newSymbolWithPriority(symbolName, -1);
      ClassInfos classInfos = new ClassInfos(symbol, runtimeClass);
      this.linkedSymbols.add(classInfos);
      PrototypeDescriptor[] prototypes = runtimeClass.prototypes;
      // Binding prototypes first puts the class into the method implementation lists before any
      // singleton is attached.
      for (int i = prototypes.length; --i >= 0; ) {
         bindPrototype(classInfos, prototypes[i]);
      }
      for (int i = prototypes.length; --i >= 0; ) {
         char[][] fullName = prototypes[i].name;
         // Only the first pending singleton with the same native name is handled per prototype; a
         // singleton already bound to another class is reported as multiple implementations.
         for (PendingSingleton pendingSymbol : this.pendingSymbols) {
            if (QualifiedNames.equal(fullName, pendingSymbol.nativeDescriptor.name)) { // Full name is same.
               if (pendingSymbol.classInfos != null) {
                  this.linker.reporter.report(new IceteaMessages().multipleImplementations(pendingSymbol.nativeDescriptor, new ClassInfos[] {pendingSymbol.classInfos, classInfos}));
               } else {
                  bindPendingSymbol(pendingSymbol, classInfos);
               }
               break; // found the native linked to this class, no need to continue.
            }
         }
      }

      return classInfos;
   }

   /**
    * The singleton's value refers to the class's getSingleton function, and that reference is
    * queued with the linker so the function gets resolved.
    */
   private void bindPendingSymbol(PendingSingleton pendingSymbol, ClassInfos classInfos)
   {
      SymbolReference value = new SymbolReference(this.linker.library.layoutInfo, this.getSingletonFunctionName(classInfos.descriptor));
      pendingSymbol.bind(classInfos, value);
      this.linker.addPendingRef(value, this.linker.library);
   }

   private SymbolDefinition newDefaultSymbol(char[] symbolName)
   {
      return newSymbolWithPriority(symbolName, -1);
   }

   private SymbolDefinition newObjectSymbol(char[] symbolName)
   {
      SymbolDefinition symbol = newSymbolWithPriority(symbolName, -1);
      this.setObjectPriority(symbol);
      return symbol;
   }

   /**
    * The int is used as the symbol's constant value expression, not as its priority field.
    */
   private SymbolDefinition newSymbolWithPriority(char[] symbolName, int priority)
   {
      return this.newSymbol(symbolName, this.newConstant(priority));
   }

   /**
    * Every symbol created here belongs to the linker's library and uses its layout info.
    */
   private SymbolDefinition newSymbol(char[] symbolName, Expression value)
   {
      return new SymbolDefinition(this.linker.library.layoutInfo, this.linker.library, symbolName, 0, false, value);
   }

   public Expression newConstant(int value)
   {
      return new Constant(this.linker.library.layoutInfo, this.linker.newValue(value));
   }

   /**
    * Only prototype methods that already have a MethodInfos in the group, that is, ones whose
    * virtual symbol was resolved, get bound; the rest are skipped until resolveVirtualSymbol binds
    * them.
    */
   private void bindPrototype(ClassInfos classInfos, PrototypeDescriptor prototype)
   {
      PrototypeGroup prototypeGroup = this.getPrototypeGroup(prototype.name);
      PrototypeMethod[] prototypeMethods = prototype.methods;
      for (int j = prototypeMethods.length; --j >= 0; ) {
         MethodInfos implementedMethod = prototypeGroup.find(prototypeMethods[j].name);
         if (implementedMethod == null) {
            continue;
         }
         this.bindMethod(classInfos, prototype.methods[j], implementedMethod);
      }
   }

   private void bindMethod(ClassInfos classInfos, PrototypeMethod prototypeMethod, MethodInfos methodInfos)
   {
      // The == check relies on both names being the same interned array.
      Assert.check(prototypeMethod.name == methodInfos.name);

      MethodImplementationList implementations = methodInfos.implementations;

      GraphNode classNode = getGraphNode(classInfos);

      MethodImplementation[] methods = implementations.elements;
      // An edge is added from every class already implementing this method to the new class before
      // the new one joins the list, so classes sharing a method end up with different colors.
      for (int i = implementations.lastIndex + 1; --i >= 0; ) {
         MethodImplementation method = methods[i];
         this.classGraph.addEdge(this.getGraphNode(method.classInfos), classNode, true);
      }

      // The implementation function is queued as a pending reference so the linker loads it, and
      // the same reference becomes the method entry's value.
      SymbolReference value = new SymbolReference(this.linker.library.layoutInfo, prototypeMethod.implementationName);
      this.linker.addPendingRef(value, this.linker.library);
      methodInfos.addImplementation(new MethodImplementation(classInfos, prototypeMethod, value));
   }

   /**
    * Defines a required symbol whose value is a reference to the invoke-none symbol, so a missing
    * implementation still resolves.
    */
   private void defineInvokeNoneSymbol(char[] symbolName)
   {
      SymbolDefinition symbol = newSymbol(symbolName, new SymbolReference(this.linker.library.layoutInfo, this.getInvokeNoneSymbol()));
      symbol.required = true;
      this.linker.addSymbol(this.linker.library, symbol);
   }

   /**
    * Creates graph nodes lazily, one per ClassInfos, found by identity.
    */
   private GraphNode getGraphNode(ClassInfos classInfos)
   {
      Object node = this.graphNodes.get(classInfos);
      if (node == null) {
         node = this.classGraph.newNode(classInfos);
         this.classGraph.addNode((GraphNode) node);
         this.graphNodes.put(classInfos, node);
      }
      return (GraphNode) node;
   }

   private PrototypeGroup getPrototypeGroup(char[][] prototypeName)
   {
      // nameIndex holds group index + 1, so a lookup result of 0 means no group exists and yields
      // id -1.
      int id = this.nameIndex.get(prototypeName) - 1;
      PrototypeGroup prototypeGroup;
      if (id == -1) {
         prototypeGroup = new PrototypeGroup();
         try {
            // The table grows only when the store fails: with 10 slots, the 11th group raises
            // groupCount to 10, the table is doubled to 20, the 10 old entries are copied, and the
            // group goes in slot 10.
            this.groupTable[++this.groupCount] = prototypeGroup;
         } catch (ArrayIndexOutOfBoundsException e) {
            System.arraycopy(this.groupTable, 0, this.groupTable = new PrototypeGroup[2 * groupCount], 0, groupCount);
            this.groupTable[groupCount] = prototypeGroup;
         }
         // Stored as groupCount + 1 so a later lookup gives back this slot after the - 1 above.
         this.nameIndex.put(prototypeName, this.groupCount + 1);
      } else {
         prototypeGroup = this.groupTable[id];
      }
      return prototypeGroup;
   }

   /**
    * Linear search from the end; the last descriptor with an equal qualified name wins.
    */
   private RuntimeClassDescriptor findRuntimeClass(char[][] classFullName)
   {
      RuntimeClassDescriptor[] classes = this.linkData.classes;
      for (int i = classes.length; --i >= 0; ) {
         RuntimeClassDescriptor descr = classes[i];
         if (QualifiedNames.equal(classFullName, descr.name)) { // Class name is same.
            return descr;
         }
      }
      return null;
   }

   private NativeDescriptor findNative(char[][] nativeFullName)
   {
      NativeDescriptor[] natives = this.linkData.natives;
      for (int i = natives.length; --i >= 0; ) {
         NativeDescriptor descr = natives[i];
         if (QualifiedNames.equal(nativeFullName, descr.name)) { // Native name is same.
            return descr;
         }
      }
      return null;
   }

   /**
    * Compares prefixes by reference, so only the very same array instance matches.
    */
   public NativeApiDescriptor getNativeAPIInfos(char[] prefix)
   {
      NativeApiDescriptor[] apis = this.linkData.apis;
      for (int i = apis.length; --i >= 0; ) {
         NativeApiDescriptor descr = apis[i];
         if (descr.prefix == prefix) {
            return descr;
         }
      }
      return null;
   }

   public NativeApiDescriptor getNativeAPIInfos(char[][] annotationName)
   {
      NativeApiDescriptor[] apis = this.linkData.apis;
      for (int i = apis.length; --i >= 0; ) {
         NativeApiDescriptor descr = apis[i];
         if (QualifiedNames.equal(descr.annotationName, annotationName)) { // Annotation name is same.
            return descr;
         }
      }
      return null;
   }

   /**
    * Collects each linked class that has a prototype with the given native name, counting a class
    * once even if several prototypes match.
    */
   private ClassInfos[] findImplementations(char[][] fullName)
   {
      ArrayList list = new ArrayList();
      ClassInfos[] infos = this.linkedSymbols.elements;
      for (int i = this.linkedSymbols.lastIndex + 1; --i >= 0; ) {
         ClassInfos info = infos[i];
         for (PrototypeDescriptor proto : info.descriptor.prototypes) {
            if (QualifiedNames.equal(fullName, proto.name)) { // Full name is same.
               list.add(info);
               break; // The class implements this native, no need to continue.
            }
         }
      }
      ClassInfos[] implementations = new ClassInfos[list.size()];
      list.toArray(implementations);
      return implementations;
   }

   /**
    * Splits at each underscore not followed by a digit: "a_b_c" gives a, b and c, while "x_1y"
    * stays one part; every part is interned.
    */
   private char[][] splitName(char[] name, int start, int end)
   {
      int index = start;
      int last = index;
      ArrayList result = new ArrayList();
      while (index < end) {
         if (name[index] == '_') {
            char nextChar = name[index + 1];
            if (nextChar < '0' || nextChar > '9') {
               result.add(this.linker.intern(CharArrays.subArray(name, last, index)));
               last = index + 1;
            }
         }
         index++;
      }
      // The text after the last split point is always added, so an empty range yields one empty
      // part.
      result.add(this.linker.intern(CharArrays.subArray(name, last, index)));
      char[][] ret = new char[result.size()][];
      result.toArray(ret);
      return ret;
   }

   /**
    * Handles prefix + "virtual__" + class parts + "___" + encoded method name; a name without the
    * separator is reported and null returned.
    */
   private Symbol resolveVirtualSymbol(char[] name)
   {
      int nameSizeTerminationIndex = CharArrays.indexOf(name, this.nameSeparator, this.symbolPrefix.length + this.virtualPrefix.length);
      if (nameSizeTerminationIndex == -1) {
         this.linker.reporter.report(new IceteaMessages().invalidVirtualSymbol(name));
         return null;
      }
      char[][] className = this.splitName(name, this.symbolPrefix.length + this.virtualPrefix.length, nameSizeTerminationIndex);
      char[] methodName = this.decodeMethodName(name, nameSizeTerminationIndex + this.nameSeparator.length, name.length);
      SymbolDefinition symbol = this.newObjectSymbol(name);
      ClassInfos[] classes = linkedSymbols.elements;
      // The group for the class name gets this symbol as the method's dispatcher; classes linked
      // later are bound through bindPrototype, so resolution order does not matter.
      MethodInfos methodInfos = this.getPrototypeGroup(className).bind(symbol, className, methodName);
      for (int i = linkedSymbols.lastIndex + 1; --i >= 0; ) {
         ClassInfos classInfos = classes[i];
         PrototypeDescriptor prototype = classInfos.descriptor.findPrototype(className);
         if (prototype == null) {
            continue;
         }
         // When a class's prototype lacks the method, the method is taken from the declaring
         // runtime class's own prototype; if that class is unknown the name is reported and null
         // returned.
         PrototypeMethod prototypeMethod = prototype.findMethod(methodName);
         if (prototypeMethod == null) {
            RuntimeClassDescriptor declaringClass = this.findRuntimeClass(className);
            if (declaringClass == null) {
               this.linker.reporter.report(new IceteaMessages().unknownMethod(name, className, methodName));
               return null;
            }
            prototypeMethod = declaringClass.findPrototype(className).findMethod(methodName);
            Assert.check(prototypeMethod != null);
         }
         bindMethod(classInfos, prototypeMethod, methodInfos);
      }

      return symbol;
   }

   private char[] decodeMethodName(char[] name, int index, int until)
   {
      return this.linker.nameCodec.decodeRange(name, index, until);
   }

   private char[] decodeClassName(char[] name, int index, int until)
   {
      return this.linker.nameCodec.decodeRange(name, index, until);
   }

   @Override
   public void addNeededSymbols()
   {
      super.addNeededSymbols();
      if (!this.symbolsAdded) {
         // Native API identifier requests are made in every link, one per class name of each API.
         NativeApiDescriptor[] apis = this.linkData.apis;
         for (int i = apis.length; --i >= 0; ) {
            NativeApiDescriptor api = apis[i];
            char[][] classNames = api.classNames;
            for (int j = classNames.length; --j >= 0; ) {
               addNeededSymbol(getNidSymbolName(api, classNames[j]));
            }
         }

         // The remaining requests are only made in a full link: virtual dispatchers for every
         // native method, getters for singleton natives, an id for every class, and both section
         // symbols for each extra section.
         if (this.linker.isFullLink()) {
            NativeDescriptor[] natives = this.linkData.natives;
            for (int i = natives.length; --i >= 0; ) {
               NativeDescriptor method = natives[i];
               addVirtualSymbols(method);
               if (method.singleton) {
                  addNeededSymbol(this.getSingletonSymbolName(method));
               }
            }

            RuntimeClassDescriptor[] classes = this.linkData.classes;
            for (int i = classes.length; --i >= 0; ) {
               // Add class id symbol
               addNeededSymbol(this.getIdSymbolName(classes[i]));
            }

            ExtraSection[] extra = linker.library.extraSections;
            for (int i = extra.length; --i >= 0; ) {
               // Request both section symbols of each extra section
               char[] name = extra[i].name;
               this.addNeededSymbol(this.getSectionSymbolName(name, true));
               this.addNeededSymbol(this.getSectionSymbolName(name, false));
            }
         }

         this.symbolsAdded = true;
      }
   }

   /**
    * Requests are owned by this support's owner rather than by the library.
    */
   protected void addNeededSymbol(char[] symbolName) {
      SymbolRequest symbol = new SymbolRequest(symbolName);
      this.linker.addPendingRef(symbol, this.getOwner());
   }

   private void addVirtualSymbols(PrototypeDescriptor prototype)
   {
      PrototypeMethod[] methods = prototype.methods;
      for (int i = methods.length; --i >= 0; ) {
         addNeededSymbol(this.getVirtualSymbolName(prototype, methods[i]));
      }
   }

   /**
    * Builds prefix + "id__" + joined class name, the form resolveIdSymbol splits again; generated
    * classes are not allowed here.
    */
   private char[] getIdSymbolName(RuntimeClassDescriptor clazz)
   {
      Assert.check(!clazz.generated);
      StringBuilder name = new StringBuilder();
      name.append(this.symbolPrefix).append(this.idPrefix);
      this.appendFullName(name, clazz.name);
      return this.linker.intern(name.toString().toCharArray());
   }

   private char[] getSingletonSymbolName(NativeDescriptor nativeFullName)
   {
      Assert.check(nativeFullName.singleton);
      StringBuilder name = new StringBuilder();
      name.append(this.symbolPrefix).append(this.getSingletonPrefix);
      this.appendFullName(name, nativeFullName.name);
      return this.linker.intern(name.toString().toCharArray());
   }

   /**
    * Uses the raw option prefix without "__icetea__". Class a.b gives "a_b___getSingleton"; a
    * generated class named C gives "C_getSingleton".
    */
   private char[] getSingletonFunctionName(RuntimeClassDescriptor clazz)
   {
      Assert.check(clazz.singleton);

      StringBuilder name = new StringBuilder();
      String symbolNamePrefix = this.linker.getOptions().symbolPrefix;
      if (symbolNamePrefix != null) {
         name.append(symbolNamePrefix);
      }
      if (clazz.generated) {
         name.append(clazz.name[0]);
         name.append('_');
      } else {
         this.appendFullName(name, clazz.name);
         name.append(this.nameSeparator);
      }
      name.append(this.getSingletonSuffix);

      return this.linker.intern(name.toString().toCharArray());
   }

   /**
    * base selects baseSuffix, otherwise limitSuffix. resolveSymbol maps them back to kinds 1 and 2.
    */
   private char[] getSectionSymbolName(char[] baseName, boolean base)
   {
      StringBuilder name = new StringBuilder();
      name.append(this.symbolPrefix).append(CharArrays.escape(baseName)).append(base ? baseSuffix : limitSuffix);
      return this.linker.intern(name.toString().toCharArray());
   }

   /**
    * Builds prefix + "nid__" + API prefix + "___" + class name, the form resolveNidSymbol splits
    * at the separator.
    */
   private char[] getNidSymbolName(NativeApiDescriptor api, char[] className)
   {
      StringBuilder name = new StringBuilder();
      name.append(this.symbolPrefix).append(this.nidPrefix).append(api.prefix).append(this.nameSeparator).append(className);
      return this.linker.intern(name.toString().toCharArray());
   }

   /**
    * Builds prefix + "virtual__" + joined prototype name + "___" + method name, the form
    * resolveVirtualSymbol parses.
    */
   private char[] getVirtualSymbolName(PrototypeDescriptor prototype, PrototypeMethod prototypeMethod)
   {
      StringBuilder name = new StringBuilder();
      name.append(this.symbolPrefix).append(this.virtualPrefix);
      this.appendFullName(name, prototype.name);
      name.append(this.nameSeparator);
      name.append(prototypeMethod.name);
      return this.linker.intern(name.toString().toCharArray());
   }

   /**
    * Joins escaped name parts with single underscores, so [com, x] becomes "com_x".
    */
   private StringBuilder appendFullName(StringBuilder baseName, char[][] fullName)
   {
      for (int i = -1, j = fullName.length; ++i < j; ) {
         if (i > 0) {
            baseName.append('_');
         }
         baseName.append(CharArrays.escape(fullName[i]));
      }
      return baseName;
   }

   @Override
   public void finalizeSymbolsAndSection()
   {
      // Assign the computed identifiers to the classes
      ColoringGraph classGraph = this.classGraph;
      // The returned array is indexed like classGraph.nodes, with one value per class node.
      int[] ids = classGraph.color();
      // ids[i] belongs to node i, so each class gets the color of its node as its id.
      for (int i = classGraph.lastIndex + 1; --i >= 0; ) {
         GraphNode node = classGraph.nodes[i];
         ClassInfos classInfos = (ClassInfos) node.data;
         classInfos.setId(this.linker.newValue(ids[i]));
      }

      MethodInfos[] methods = getAllMethods();

      ArrayList list = new ArrayList();
      for (int i = methods.length; --i >= 0; ) {
         MethodInfos method = methods[i];
         // prepareInvoke returns false for methods whose symbol value it already set; only the
         // rest need an invoke expression.
         if (!this.prepareInvoke(method)) {
            continue;
         }
         list.add(method);
      }
      int methodNumber = list.size();
      if (methodNumber > 0) {
         methods = new MethodInfos[methodNumber];
         list.toArray(methods);
         // Sorted by ascending size of the implementation set, so methods with larger sets sit at
         // higher indexes.
         Arrays.sort(methods, new Comparator<MethodInfos>()
         {
            @Override
            public int compare(MethodInfos m1, MethodInfos m2)
            {
               return m1.implementationSet.entries.length - m2.implementationSet.entries.length;
            }
         });
         // Walking from the end, each method looks only at methods with a higher index, whose sets
         // are at least as large, for one with the same invoke name and a compatible set.
         for (int i = methodNumber; --i >= 0; ) {
            MethodInfos m1 = methods[i];
            ImplementationSet vs1 = m1.implementationSet;
            Expression value = null;

            // Only the first compatible method is tried for sharing its invoke
            for (int j = methodNumber; --j > i; ) {
               MethodInfos m2 = methods[j];
               if (m1.invokeName == m2.invokeName && vs1.isCompatible(m2.implementationSet)) {
                  value = this.linkStrategy.shareInvoke(m1, m2);
                  break;
               }
            }
            if (value == null) {
               // Without a partner the method gets its own invoke call built from its
               // implementations.
               value = this.createInvokeCall(m1);
            }
            this.setValue(m1.symbol, value);
         }
      }

      boolean fullLink = this.linker.isFullLink();
      for (PendingSingleton symbol : this.pendingSymbols) {
         // An unbound singleton is reported once as missing, unless its native was already
         // reported by reportMissingNative.
         if (symbol.classInfos == null) {
            if (isNativeReported(symbol.nativeDescriptor)) {
               continue;
            }
            this.linker.reporter.report(new IceteaMessages().missingImplementation(fullLink, symbol.nativeDescriptor));
            continue;
         }
         SymbolDefinition ownerSymbol = symbol.symbol;
         SymbolReference functionRef = symbol.value;
         Expression value;
         // In a full link the singleton is wrapped in an invoke-special call; in a partial link
         // its value is the getSingleton reference itself.
         if (fullLink) {
            value = this.createSingletonInvoke(ownerSymbol, functionRef);
         } else {
            value = functionRef;
         }
         this.setValue(ownerSymbol, value);
      }

      // Called last, after every method and singleton symbol has its value.
      this.linkStrategy.complete();
   }

   private void setObjectPriority(SymbolDefinition s)
   {
      s.priority = 1;
   }

   /**
    * The request passes the getSingleton function as the only call target of an invoke-special.
    */
   private Expression createSingletonInvoke(final SymbolDefinition ownerSymbol, final SymbolReference functionRef)
   {
      return this.linkStrategy.createInvoke(new InvokeRequest() {
         @Override
         public char[] getInvokeSymbolName()
         {
            return invokeSpecialName;
         }

         @Override
         public SymbolDefinition getSymbol()
         {
            return ownerSymbol;
         }

         @Override
         public Expression[] getCallSymbols()
         {
            return new Expression[] {functionRef};
         }
      });
   }

   private Expression createInvokeCall(final MethodInfos methodInfos)
   {
      return this.linkStrategy.createInvoke(new InvokeRequest() {
         @Override
         public char[] getInvokeSymbolName()
         {
            return methodInfos.invokeName;
         }

         @Override
         public SymbolDefinition getSymbol()
         {
            return methodInfos.symbol;
         }

         @Override
         public Expression[] getCallSymbols()
         {
            // The returned targets depend on the invoke name: special passes the single
            // implementation, virtual passes every entry of the set with 0 in empty slots, none
            // passes nothing.
            char[] invokeSymbolName = this.getInvokeSymbolName();
            Expression[] array;
            if (invokeSymbolName == invokeSpecialName) {
               MethodImplementation method = methodInfos.implementationSet.first();
               array = new Expression[] {method.value};
            } else if (invokeSymbolName == invokeVirtualName) {
               MethodImplementation[] methods = methodInfos.implementationSet.entries;
               array = new Expression[methods.length];
               for (int i = -1, l = array.length; ++i < l; ) {
                  MethodImplementation method = methods[i];
                  Expression methodValue;
                  if (method == null) {
                     methodValue = newConstant(0);
                  } else {
                     methodValue = method.value;
                  }
                  array[i] = methodValue;
               }
            } else if (invokeSymbolName == invokeNoneName) {
               array = new Expression[0];
            } else {
               throw new AssertionError();
            }
            return array;
         }
      });
   }

   /**
    * Adds the given section to the library and registers it with the linker.
    * @param section The new section.
    */
   public void addNewSection(LibraryRoot section) {
      // The section is also handed to the linker's reference collection.
      this.linker.library.addSection(section);
      linker.collectReferences(section);
   }

   /**
    * Chooses how a method symbol is invoked: differing implementation names mean invoke-virtual;
    * one shared name means invoke-special in a full link or a direct value in a partial link; no
    * implementation means invoke-none in a full link or a reported direct invoke-none reference in
    * a partial link.
    */
   private boolean prepareInvoke(MethodInfos m)
   {
      MethodImplementation[] methods = m.implementations.elements;
      int last = m.implementations.lastIndex + 1;
      PrototypeMethod first = null;
      char[] invokeName = null;
      for (int i = last; --i >= 0; ) {
         PrototypeMethod proto = methods[i].prototypeMethod;
         if (first == null) {
            first = proto;
            continue;
         }
         if (!this.sameImplementation(first, proto)) {
            invokeName = this.invokeVirtualName;
            break;
         }
      }
      if (invokeName == null) {
         if (first == null) {
            if (this.linker.isFullLink()) {
               this.reportMissingNative(m);
               invokeName = this.invokeNoneName;
            } else {
               this.linker.reporter.report(new IceteaMessages().missingMethodImplementation(true, m));
               SymbolReference value = new SymbolReference(this.linker.library.layoutInfo, this.getInvokeNoneSymbol());
               this.setValue(m.symbol, value);
               return false;
            }
         } else {
            if (this.linker.isFullLink()) {
               invokeName = this.invokeSpecialName;
            } else {
               // All implementations share one implementation name, so the first entry's reference
               // is used directly.
               this.setValue(m.symbol, methods[0].value);
               return false;
            }
         }
      }
      // The set holds every implementation, including duplicates of the same function.
      ImplementationSet set = new ImplementationSet();
      for (int j = last; --j >= 0; ) {
         set.add(methods[j]);
      }
      m.implementationSet = set;
      m.invokeName = invokeName;
      return true;
   }

   /**
    * Identity search over the natives already reported.
    */
   private boolean isNativeReported(NativeDescriptor desc)
   {
      Object[] array = this.seenNatives.elements;
      for (int i = this.seenNatives.lastIndex + 1; --i >= 0; ) {
         if (array[i] == desc) {
            return true;
         }
      }
      return false;
   }

   /**
    * Reports each native at most once, naming it by its API prefix when an API annotation matches
    * its name, or by its qualified name otherwise.
    */
   private void reportMissingNative(MethodInfos m)
   {
      NativeDescriptor desc = this.findNative(m.className);
      if (this.isNativeReported(desc)) {
         return;
      }
      this.seenNatives.add(desc);
      NativeApiDescriptor api = getNativeAPIInfos(desc.name);
      this.linker.reporter.report(new IceteaMessages().missingNativeImplementation(true, api != null ? new char[][] { api.prefix } : desc.name));
   }

   private boolean sameImplementation(PrototypeMethod a, PrototypeMethod b)
   {
      // Reference comparison; with interned names this matches equal names.
      return a.implementationName == b.implementationName; // Only the implementation name is compared.
   }

   /**
    * Both value and finalValue are set so the symbol is already resolved.
    */
   private void setValue(SymbolDefinition symbol, Expression value)
   {
      symbol.value = value;
      symbol.finalValue = value;
   }

   private MethodInfos[] getAllMethods()
   {
      ObjectList result = new ObjectList();
      for (int i = this.groupCount + 1; --i >= 0; ) {
         PrototypeGroup group = this.groupTable[i];
         result.addAll(group.getMethods());
      }
      MethodInfos[] methods = new MethodInfos[result.size()];
      result.toArray(methods);
      return methods;
   }

   /**
    * In a partial link the invoke symbol's section is also passed to reference collection.
    */
   private Symbol loadInvokeSymbol(char[] invokeName)
   {
      Symbol symbol = this.getInvokeSymbol(invokeName);

      if (!this.linker.isFullLink()) {
         this.linker.collectReferences(symbol.getSection());
      }

      return symbol;
   }

   /**
    * Throws rather than reports: a missing invoke symbol, one without a section (phase 1) or one
    * in an invalid section (phase 2) all stop the link; the owner is kept for endPartialLink.
    */
   public Symbol getInvokeSymbol(char[] invokeName)
   {
      Symbol symbol = this.linker.findSymbol(invokeName);
      if (symbol == null) {
         throw new Messages().invokeSymbolNotFound(invokeName);
      }
      Section source = symbol.getSection();
      if (source == null) {
         throw newArchitectureException(1);
      }
      if (!source.isValid()) {
         throw newArchitectureException(2);
      }

      this.invokeOwner = symbol.getOwner();

      return symbol;
   }

   /**
    * Loads the invoke-none symbol once and caches it.
    */
   public Symbol getInvokeNoneSymbol()
   {
      if (this.invokeNoneSymbol != null) {
         return this.invokeNoneSymbol;
      }
      Symbol symbol = this.loadInvokeSymbol(this.invokeNoneName);
      this.invokeNoneSymbol = symbol;
      return symbol;
   }

   private LinkerException newArchitectureException(int phase)
   {
      return new Messages().invalidArchitecture("ICETEA", phase);
   }

   /**
    * Handles prefix + "nid__" + annotation name + "___" + class name and builds a generated
    * runtime class for that API and class name.
    */
   private Symbol resolveNidSymbol(char[] symbolName)
   {
      int nameSizeTerminationIndex = CharArrays.indexOf(symbolName, this.nameSeparator, this.symbolPrefix.length + this.nidPrefix.length);
      if (nameSizeTerminationIndex == -1) {
         this.linker.reporter.report(new IceteaMessages().invalidNidSymbol(symbolName));
         return null;
      }
      char[] annotationName = this.decodeAnnotationName(symbolName, this.symbolPrefix.length + this.nidPrefix.length, nameSizeTerminationIndex);
      char[] className = this.decodeClassName(symbolName, nameSizeTerminationIndex + this.nameSeparator.length, symbolName.length);

      NativeApiDescriptor api = this.getNativeAPIInfos(annotationName);
      if (api == null) {
         this.linker.reporter.report(new IceteaMessages().unknownNativeApi(annotationName, symbolName));
         return null;
      }
      // Placeholder symbols are only defined in a full link for an API that passes
      // isImplementationApi.
      boolean defineMissing = this.linker.isFullLink() && isImplementationApi(api);
      String symbolPrefix = this.linker.getOptions().symbolPrefix;
      if (symbolPrefix == null) {
         symbolPrefix = "";
      }
      PrototypeDescriptor[] prototypes = api.prototypes;
      PrototypeDescriptor[] translatedPrototypes = new PrototypeDescriptor[prototypes.length];
      for (int j = translatedPrototypes.length; --j >= 0; ) {
         PrototypeDescriptor inPrototype = prototypes[j];
         PrototypeMethod[] inMethods = inPrototype.methods;
         PrototypeMethod[] outMethods = new PrototypeMethod[inMethods.length];
         for (int i = outMethods.length; --i >= 0; ) {
            PrototypeMethod inMethod = inMethods[i];
            char[] bindName = inMethod.name;
            char[] implName;
            // A method without an implementation name gets option prefix + class name + "_" +
            // method name; in placeholder mode, if no such symbol exists, one pointing at
            // invoke-none is defined.
            if ((implName = inMethod.implementationName) == null) {
               implName = this.linker.intern(new StringBuilder().append(symbolPrefix).append(className).append('_').append(bindName).toString().toCharArray());
               if (defineMissing && this.linker.findSymbol(implName) == null) {
                  this.defineInvokeNoneSymbol(implName);
               }
            }
            outMethods[i] = new PrototypeMethod(bindName, implName);
         }
         translatedPrototypes[j] = new TranslatedPrototype(inPrototype.name, outMethods);
      }

      // The class name has a single part and the class is marked generated, so
      // getSingletonFunctionName uses its short form.
      RuntimeClassDescriptor runtimeClass = new RuntimeClassDescriptor(new char[][] { className }, translatedPrototypes, api.singleton, true);

      if (defineMissing) {
         defineInvokeNoneSymbol(this.getSingletonFunctionName(runtimeClass));
      }

      return this.linkRuntimeClass(symbolName, runtimeClass).symbol;
   }

   /**
    * True only for a singleton, sealed API with exactly one class named after its prefix plus
    * "_IMPL"; prefix "NET" needs class "NET_IMPL".
    */
   private boolean isImplementationApi(NativeApiDescriptor api)
   {
      if (!api.singleton || !api.sealed) {
         return false; // Both flags are required.
      }
      char[] apiName = api.prefix;
      char[][] classes = api.classNames;
      if (classes.length != 1) {
         return false; // Not only one class.
      }
      char[] lastName = classes[0];
      return new String(lastName).equals(new StringBuilder().append(apiName).append('_').append("IMPL").toString());
   }

   private char[] decodeAnnotationName(char[] source, int start, int end)
   {
      return this.linker.nameCodec.decodeRange(source, start, end);
   }

   @Override
   public void endPartialLink(PartialLink plink)
   {
      super.endPartialLink(plink);
      // Architecture data is copied only in a full link and only once an invoke symbol has been
      // looked up.
      if (this.linker.isFullLink() && this.invokeOwner != null) {
         this.copyArchitecture(this.invokeOwner, plink);
      }
   }

   private void copyArchitecture(SymbolOwner symbolOwner, PartialLink plink)
   {
      SymbolDomain owner = symbolOwner.getDomain();
      ArchitectureDomain domain;
      // An owner whose domain is not an ArchitectureDomain is skipped without error.
      try {
         domain = (ArchitectureDomain) owner;
      } catch (ClassCastException e) {
         return; // Not an architecture domain.
      }
      domain.copyArchitectureData((ArchitectureOwner) symbolOwner, plink);
      // The strategy exports its own data to the same partial link after the domain copy.
      this.linkStrategy.exportArchitecture(symbolOwner, domain, plink);
   }

   public char[] getSymbolPrefix()
   {
      return this.symbolPrefix;
   }

   private static final String FILES_PROPERTY_KEY  = "ilink.files";
   private static final String EXTENSION_SUFFIX  = ".ilink";
   private static final String NO_INIT_SUFFIX = ".noinit";

   private static final int                    FLAG_BIT1 = 1, FLAG_BIT2 = 2, FLAG_BIT4 = 4, FLAG_BIT8 = 8;

   private char[] symbolPrefix;
   public char[] virtualPrefix;
   private char[] idPrefix;
   private char[] nidPrefix;
   private char[] arrayPrefix;
   private char[] arrayLengthSuffix;
   public char[] getSingletonPrefix;
   private char[] getSingletonSuffix;
   private char[] nameSeparator;
   public char[] invokeVirtualName;
   public char[] invokeSpecialName;
   public char[] invokeNoneName;
   private Symbol invokeNoneSymbol;

   private LinkData                           linkData;

   /**
    * Every runtime class linked so far, in link order, searched by findImplementations and
    * resolveVirtualSymbol.
    */
   private ClassInfosList linkedSymbols;

   /**
    * Singleton symbols created by resolveSingletonSymbol, bound to a class now or later, and given
    * values in finalizeSymbolsAndSection.
    */
   private ArrayList<PendingSingleton> pendingSymbols;

   /**
    * nameIndex maps a prototype name to its slot in groupTable plus one.
    */
   private NameIntMap nameIndex;
   private PrototypeGroup[]               groupTable;
   private int groupCount;

   private ColoringGraph classGraph;
   /**
    * Maps each ClassInfos, by identity, to its node in classGraph.
    */
   private IdentityMap graphNodes;

   private boolean symbolsAdded;
   /**
    * Natives already reported missing, so each one is reported at most once.
    */
   private final ObjectList seenNatives = new ObjectList();
   private LinkStrategy linkStrategy;

   /**
    * Owner of the last invoke symbol looked up; null until then.
    */
   private SymbolOwner invokeOwner;
}
