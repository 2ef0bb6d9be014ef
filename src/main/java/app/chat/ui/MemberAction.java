/*
 * Enum with the single constant ADD_MEMBER.
 */
package app.chat.ui;

public enum MemberAction
{
  ADD_MEMBER;
  
  private MemberAction()
  {
  }
}
