#version 150
uniform mat4 projectionMatrix, viewMatrix, worldMatrix;
in vec3 in_Position;
in vec2 in_TexCoords;
out vec2 texCoords;

void main() {
	texCoords = in_TexCoords;
	gl_Position = projectionMatrix * viewMatrix * worldMatrix * vec4(in_Position, 1.0);
}
