/*
 * Turns an expression tree back into query text as TreeEvaluator walks it. Callbacks run before
 * the children and print leading symbols such as !, -, ~, (type) or Ascending(. Separators print
 * an infix operator before the child at index 1, and visitBaseWith prints closing text after the
 * children. Every separator defined here returns true, so no operand is skipped. Text goes to
 * System.out, or through a UTF-8 PrintStream and a decoding stream into a StringBuffer.
 */
package com.valbedor.lido.internal.query.visitor;

import com.valbedor.lido.internal.query.tree.literal.Literal;
import com.valbedor.lido.internal.query.tree.AscendingExpression;
import com.valbedor.lido.internal.query.tree.CastExpression;
import com.valbedor.lido.internal.query.tree.DescendingExpression;
import com.valbedor.lido.internal.query.tree.EqualsExpression;
import com.valbedor.lido.internal.query.tree.FunctionCallNode;
import com.valbedor.lido.internal.query.tree.MinusExpression;
import com.valbedor.lido.internal.query.tree.MethodCallExpression;
import com.valbedor.lido.internal.query.tree.NotEqualsExpression;
import com.valbedor.lido.internal.query.tree.TimesExpression;
import com.valbedor.lido.internal.query.tree.ComplementExpression;
import com.valbedor.lido.internal.query.tree.PlusExpression;
import com.valbedor.lido.internal.query.tree.OrExpression;
import com.valbedor.lido.internal.query.tree.UnaryMinusExpression;
import com.valbedor.lido.internal.query.tree.AndExpression;
import com.valbedor.lido.internal.query.tree.GreaterThanExpression;
import com.valbedor.lido.internal.query.tree.NotNode;
import com.valbedor.lido.internal.query.tree.GreaterThanEqualsNode;
import com.valbedor.lido.internal.query.tree.IdentifierNode;
import com.valbedor.lido.internal.query.tree.LessThanEqualsNode;
import com.valbedor.lido.internal.query.tree.AndNode;
import com.valbedor.lido.internal.query.tree.UnaryPredicateNode;
import com.valbedor.lido.internal.query.tree.OrNode;
import com.valbedor.lido.internal.query.tree.BinaryExpression;
import com.valbedor.lido.internal.query.tree.DivideNode;
import com.valbedor.lido.internal.query.tree.LessThanNode;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

public class TreePrinter extends BaseVisitor {
   /** Destination stream. */
   final PrintStream out;

   /** Prints to System.out. */
   public TreePrinter() {
      this.out = System.out;
   }

   /** Prints to the provided StringBuffer. */
   public TreePrinter(final StringBuffer sb) {
      // The PrintStream encodes as UTF-8 and the chars decoded from those bytes are appended to sb.
      this.out = utf8Stream(new BufferOutputStream(sb));
   }

   /**
    * Encodes as UTF-8, the charset BufferOutputStream decodes, so both ends agree.
    */
   private static PrintStream utf8Stream(final OutputStream os) {
      try {
         return new PrintStream(os, false, "UTF-8");
      } catch (UnsupportedEncodingException e) {
         // Every Java platform must support UTF-8, so this only converts the checked exception for
         // the constructor.
         throw new IllegalStateException(e);
      }
   }
   
   //-- Evaluator Callbacks ------------------------------------------
   
   protected void visitBase(final BinaryExpression ex){
      // Opens the parenthesis that the BinaryExpression overload of visitBaseWith closes after
      // both operands.
      out.print("(");
   }

   /**
    * Returns null because printing produces no value for the parent's childrenArgs.
    */
   protected Object visitBaseWith(final BinaryExpression expression,final Object[] childs){
      out.print(")");
      return null;
   }
   
   protected Object visitBaseWith(final MethodCallExpression expression,final Object[] childs){
      // With no argument array, index 1 is never reached, so visitBaseMatch never printed the
      // method name. It is printed here instead, giving target.name().
      if(expression.getArguments()==null){
         out.print(".");
         out.print(expression.getMethodName());
         out.print("(");
      }
      out.print(")");
      return null;
   }
   
   /**
    * Closes the parenthesis from visitAscending or visitDescending, so ordering on x prints
    * Ascending(x).
    */
   protected Object visitBaseWith(final UnaryPredicateNode expression, final Object[] childs){
      out.print(")");
      return null;
   }
   
   /**
    * Index 0 is the target and gets no prefix. Index 1 gets .name( and each later index gets a
    * comma, so s with arguments a and b prints s.name(a, b before the closing parenthesis.
    */
   protected boolean visitBaseMatch(final MethodCallExpression expression,final Object child,int index){
      if(index==1){
         out.print(".");
         out.print(expression.getMethodName());
         out.print("(");
      }
      else
      if(index>1)
         out.print(", ");
      return true;
   }
   
   public void visitAscending(final AscendingExpression expression) {
      out.print("Ascending(");
   }
   
   public void visitDescending(final DescendingExpression expression) {
      out.print("Descending(");
   }

   public void visitConstant(final Literal expression) {
      final Object o = expression.getValue2();
      // Strings get double quotes. Other values print through String.valueOf, so null prints as
      // null.
      if (o instanceof String)
         out.print("\"" + o + "\"");
      else
         out.print(o);
   }
   
   public void visitCast(final CastExpression ex) {
      // Printed before the operand with the fully qualified name, as in (java.lang.Integer)x.
      out.print("("+ex.getTypeName()+")");
   }
   
   /**
    * Prints nothing here; the dot and the field name come from visitFieldAccess.
    */
   public void visitFieldAccessNoOp(final FunctionCallNode expression){

   }
   
   public void visitComplement(final ComplementExpression expression){
      out.print("~");
   }
   
   public void visitNamed(final IdentifierNode expression) {
      out.print(expression.getIdentifier());
   }

   public void visitNot(final NotNode expression){
      out.print("!");
   }
   
   public void visitUnaryMinus(final UnaryMinusExpression expression){
      out.print("-");
   }

   public Object visitFieldAccess(final FunctionCallNode expression,final Object[] childrenArgs) {
      out.print(".");
      out.print(expression.getIdentifier());
      return null;
   }

   /**
    * Like every separator below, this prints only at index 1, between the first and second
    * operand.
    */
   public boolean visitBitAndSeparator(final AndExpression expression,Object leftNode,int index){
      if(index==1)
         out.print(" & ");
      return true;
   }

   public boolean visitAndSeparator(final AndNode expression,Object leftNode,int index){
      if(index==1)
         out.print(" && ");
      return true;
   }

   public boolean visitOrSeparator(final OrNode expression,Object leftNode,int index){
      if(index==1)
         out.print(" || ");
      return true;
   }

   public boolean visitDivideSeparator(final DivideNode expression,Object leftNode,int index){
      if(index==1)
         out.print(" / ");
      return true;
   }

   public boolean visitEqualsSeparator(final EqualsExpression expression,Object leftNode,int index){
      if(index==1)
         out.print(" == ");
      return true;
   }
   
   public boolean visitGreaterEqualSeparator(final GreaterThanEqualsNode expression,Object leftNode,int index){
      if(index==1)
         out.print(" >= ");
      return true;
   }

   public boolean visitGreaterSeparator(final GreaterThanExpression expression,Object leftNode,int index){
      if(index==1)
         out.print(" > ");
      return true;
   }

   public boolean visitLessEqualSeparator(final LessThanEqualsNode expression,Object leftNode,int index){
      if(index==1)
         out.print(" <= ");
      return true;
   }

   public boolean visitLessSeparator(final LessThanNode expression,Object leftNode,int index){
      if(index==1)
         out.print(" < ");
      return true;
   }
   
   public boolean visitMinusSeparator(final MinusExpression expression,Object leftNode,int index){
      if(index==1)
         out.print(" - ");
      return true;
   }

   public boolean visitNotEqualsSeparator(final NotEqualsExpression expression,Object leftNode,int index){
      if(index==1)
         out.print(" != ");
      return true;
   }
   
   public boolean visitBitOrSeparator(final OrExpression expression,Object leftNode,int index){
      if(index==1)
         out.print(" | ");
      return true;
   }

   public boolean visitPlusSeparator(final PlusExpression expression,Object leftNode,int index){
      if(index==1)
         out.print(" + ");
      return true;
   }
   
   public boolean visitTimesSeparator(final TimesExpression expression,Object leftNode,int index){
      if(index==1)
         out.print(" * ");
      return true;
   }

   /** Decodes the written UTF-8 bytes and appends the resulting chars to a StringBuffer. */
   private class BufferOutputStream extends OutputStream {
      private final StringBuffer buffer;
      /**
       * Malformed bytes become the replacement character instead of an error result that would
       * leave them stuck in pending.
       */
      private final CharsetDecoder decoder = Charset.forName("UTF-8").newDecoder()
            .onMalformedInput(CodingErrorAction.REPLACE);
      /**
       * Four bytes is the longest UTF-8 sequence, so a partial sequence always fits.
       */
      private final ByteBuffer pending = ByteBuffer.allocate(4);
      /**
       * One sequence decodes to at most two chars, a surrogate pair.
       */
      private final CharBuffer chars = CharBuffer.allocate(2);

      public BufferOutputStream(final StringBuffer buffer) {
         this.buffer = buffer;
      }

      public void write(final int b) throws IOException {
         // Only the low 8 bits of b carry the byte, per the OutputStream contract. Bytes of a
         // multi-byte sequence are held until the sequence is complete.
         pending.put((byte) b);
         pending.flip();
         // endOfInput false keeps a partial sequence in pending. For é (bytes C3, A9), the first
         // write appends nothing and the second appends one char.
         decoder.decode(pending, chars, false);
         // Moves the undecoded bytes to the front and readies pending for the next byte.
         pending.compact();
         // Switches chars to reading so only the chars just decoded are appended, and it is
         // cleared afterwards.
         chars.flip();
         buffer.append(chars);
         chars.clear();
      }
   }

}
