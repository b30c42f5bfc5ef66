package com.fenrorex.idphoto.main.bus;

// APP - > Nav Drawer닫힘
public class EventCallCloseDrawer {
}
