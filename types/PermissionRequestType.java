package types; public enum PermissionRequestType { A }
